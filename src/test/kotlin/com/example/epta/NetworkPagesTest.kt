/*
 * Robolectric tests of the extender pages reached with R.id.networkInstall: referencing an
 * extender on Ref_Extender, deleting one, and pairing an extender with a sensor on Pairing. Each
 * page is driven through Pages, and the site that seedSite fills holds the extender and sensor
 * that deletes and pairings use.
 */
package com.example.epta

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import com.example.epta.page.Pairing
import com.example.epta.page.Ref_Extender
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NetworkPagesTest {
    @get:Rule val app = Pages.App()

    private fun addExtender(page: Ref_Extender, sn: String, label: String) {
        Pages.type(page, R.id.extenderSn, sn)
        Pages.type(page, R.id.extenderlabel, label)
        // Picks the first extender type from the page's own option array.
        Pages.pick(page, R.id.menu_deroulant, page.resources.getStringArray(R.array.options_menu_extender)[0])
        Pages.click(page, R.id.validateBtn)
    }

    @Test
    fun referencingAnExtenderNeedsEveryValueThenOpensPairingWithIt() {
        val ref = Pages.site(R.id.networkInstall) as Ref_Extender
        Pages.type(ref, R.id.extenderSn, "0A0B0C0D")
        // Only the serial is filled, so validation stops with a toast.
        Pages.click(ref, R.id.validateBtn)
        assertEquals("Please enter all value before continue", ShadowToast.getTextOfLatestToast())
        addExtender(ref, "0A0B0C", "Hall")
        val pairing = Pages.next(ref)
        assertTrue(pairing is Pairing)
        // Dropdown entries read serial - label.
        assertEquals(listOf("0A0B0C - Hall"), Pages.entries(pairing, R.id.menu_deroulant_extender))

        shadowOf(pairing).clickMenuItem(R.id.Ref_Extender)
        val again = Pages.next(pairing) as Ref_Extender
        // The serial 0A0B0C is already referenced, so a second add under another label is refused.
        addExtender(again, "0A0B0C", "Other")
        Pages.waitForToast("Error while add")
        // The failed add's flag is down: a delete's reply reaches the delete handler, and a
        // serial shorter than 8 is deleted by its own text.
        deleteHall(again, "0A0B0C")
    }

    private fun deleteHall(page: AppCompatActivity, sn: String = "0A0B0C0D") {
        // The default serial is the extender seedSite gives site 1; the list must be empty
        // afterwards, so the page must list this extender alone.
        Pages.delete(page, R.id.menu_deroulant_ref, R.id.delSensor, "$sn - Hall")
        Pages.waitForToast("$sn - Hall Deleted")
        assertEquals(emptyList<String>(), Pages.entries(page, R.id.menu_deroulant_ref))
    }

    @Test
    fun deletingAnExtenderAfterConfirmingRemovesItThenAnotherIsAddedAndPaired() {
        app.seedSite()
        val ref = Pages.site(R.id.networkInstall) as Ref_Extender
        // A rejected add sends nothing and raises no flag: the delete's reply reaches the delete handler.
        Pages.type(ref, R.id.extenderSn, "0C0C0C0C")
        Pages.click(ref, R.id.validateBtn)
        // Return keeps the page open.
        Pages.back(ref, DialogInterface.BUTTON_NEGATIVE)
        deleteHall(ref)
        assertNull(shadowOf(ref).peekNextStartedActivity())
        addExtender(ref, "0E0E0E0E", "Attic")
        val pairing = Pages.next(ref)
        Pages.pick(pairing, R.id.menu_deroulant_extender, "0E0E0E0E - Attic")
        // The sensor comes from seedSite: 0A1B2C3D, label Probe.
        Pages.pick(pairing, R.id.menu_deroulant_sensor, "0A1B2C3D - Probe")
        Pages.click(pairing, R.id.validateBtn)
        // The earlier delete reply is not handled again when Ref_Extender opens.
        val back = Pages.next(pairing)
        // Hall was deleted earlier, so Attic alone is listed.
        assertEquals(listOf("0E0E0E0E - Attic"), Pages.entries(back, R.id.menu_deroulant_ref))
    }

    @Test
    fun pairingStoresThePairAndAnUnknownSerialIsRefused() {
        app.seedSite()
        app.backend.answer("android/new/extender", "0E0E0E0E#Attic#Repeater#1")
        val ref = Pages.site(R.id.networkInstall)
        shadowOf(ref).clickMenuItem(R.id.Pairing)
        val pairing = Pages.next(ref)
        Pages.back(pairing, DialogInterface.BUTTON_NEGATIVE)
        // Nothing is picked yet, so the pair is refused.
        Pages.click(pairing, R.id.validateBtn)
        Pages.waitForToast("Error while pair")
        // Cleared so the next wait can only match a new toast.
        ShadowToast.reset()
        Pages.pick(pairing, R.id.menu_deroulant_extender, "0A0B0C0D - Hall")
        Pages.pick(pairing, R.id.menu_deroulant_sensor, "0A1B2C3D - Probe")
        Pages.click(pairing, R.id.validateBtn)
        val back = Pages.next(pairing)
        assertTrue(back is Ref_Extender)

        shadowOf(back).clickMenuItem(R.id.Pairing)
        val again = Pages.next(back)
        // A stored pair is listed by its extender and sensor labels.
        assertEquals(listOf("Hall - Probe"), Pages.entries(again, R.id.menu_deroulant_ref))
        // 0E0E0E0E goes to the backend's delete topic while the open page still lists it, so
        // pairing with it is refused.
        app.backend.answer("android/del/extender", "0E0E0E0E")
        Pages.pick(again, R.id.menu_deroulant_extender, "0E0E0E0E - Attic")
        Pages.pick(again, R.id.menu_deroulant_sensor, "0A1B2C3D - Probe")
        Pages.click(again, R.id.validateBtn)
        Pages.waitForToast("Error while pair")
    }
}
