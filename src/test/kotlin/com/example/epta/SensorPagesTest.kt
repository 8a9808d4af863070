/*
 * Robolectric tests of the sensor-side pages: Select_Operation's buttons, site selection with its
 * checks, back and swipe, and on Cabinet_Park adding, deleting and picking cabinets and
 * referencing and deleting sensors. Each test logs in and moves page to page through Pages, while
 * backend answers put cabinets and sensors on a site beforehand. Helper_val keeps the chosen
 * operation and site between pages, and several checks read it.
 */
package com.example.epta

import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.example.epta.helper.Helper_val
import com.example.epta.page.Cabinet_Park
import com.example.epta.page.Login
import com.example.epta.page.Ref_Extender
import com.example.epta.page.Ref_Sensor
import com.example.epta.page.Select_Operation
import com.example.epta.page.Site_Selection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SensorPagesTest {
    @get:Rule val app = Pages.App()

    @Test
    fun eachOperationButtonOpensSiteSelectionWithItsOperation() {
        // Each round logs in again, so every button starts from a fresh Select_Operation.
        for ((button, operation) in listOf(R.id.sensorInstall to "sensor", R.id.networkInstall to "network")) {
            val select = Pages.login()
            Pages.click(select, button)
            assertTrue(Pages.next(select) is Site_Selection)
            // The button leaves its operation name in Helper_val for the pages after it.
            assertEquals(operation, Helper_val.operationSelected)
        }
        val select = Pages.login()
        shadowOf(select).clickMenuItem(R.id.Login)
        assertTrue(Pages.next(select) is Login)
    }

    @Test
    fun selectingASiteLoadsItsListsAndOpensTheOperationPage() {
        // This cabinet belongs to site 2, the one picked later.
        app.backend.answer("android/new/cabinet", "CAB1#Fridge#Freezer#2")
        val select = Pages.login()
        Pages.click(select, R.id.sensorInstall)
        val selection = Pages.next(select)
        Helper_val.siteSelected = "" // as at a fresh start
        Pages.click(selection, R.id.validateBtn)
        // With no site, validation stops at a toast and opens no page.
        assertEquals("Please, first select a site", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // The menu's way to Cabinet_Park is checked the same way.
        shadowOf(selection).clickMenuItem(R.id.Cabinet_Park)
        assertEquals("Please, first select a site", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(selection).peekNextStartedActivity())

        // back asks first: Return stays, Yes closes
        selection.onBackPressedDispatcher.onBackPressed()
        // The first dialog is answered before Pages.back, which expects exactly one dialog
        // showing.
        Pages.answerDialog(DialogInterface.BUTTON_NEGATIVE)
        Pages.back(selection, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(selection.isFinishing)
        // a swipe right goes back to the operations
        val root = selection.findViewById<View>(R.id.main_page)
        val t = SystemClock.uptimeMillis()
        for (i in 0..5) {
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == 5) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            // Six events 10 ms apart move from x=100 to x=600 at y=500: a 500-pixel swipe right in
            // 50 ms.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100f + i * 100, 500f, 0))
        }
        val operations = Pages.next(selection)
        assertTrue(operations is Select_Operation)
        Pages.click(operations, R.id.sensorInstall)
        val again = Pages.next(operations)
        // Index 1 is the second site, so siteNumber becomes 2.
        Pages.pick(again, R.id.menu_deroulant, again.resources.getStringArray(R.array.options_menu_site)[1])
        Pages.click(again, R.id.validateBtn)
        val park = Pages.next(again)
        assertTrue(park is Cabinet_Park)
        assertEquals(2, Helper_val.siteNumber)
        assertEquals(listOf("CAB1 - Fridge"), Pages.entries(park, R.id.menu_deroulant))
        // Reopened, the page validates the site chosen before.
        shadowOf(park).clickMenuItem(R.id.Select_Site)
        val reopened = Pages.next(park)
        // No site is picked on the reopened page, yet validating still loads site 2's cabinets.
        Pages.click(reopened, R.id.validateBtn)
        assertEquals(listOf("CAB1 - Fridge"), Pages.entries(Pages.next(reopened), R.id.menu_deroulant))

        // The network operation lands on Ref_Extender instead of Cabinet_Park.
        assertEquals(Ref_Extender::class.java, Pages.site(R.id.networkInstall).javaClass)
    }

    @Test
    fun deletingAPickedCabinetRemovesItOrSaysItIsAlreadyDeleted() {
        // Two cabinets on site 1 give the park two entries.
        app.backend.answer("android/new/cabinet", "CAB1#Fridge#Freezer#1")
        app.backend.answer("android/new/cabinet", "CAB2#Cellar#Freezer#1")
        // Through New_Cabinet and back by its menu without adding: its add flag is cleared.
        val first = Pages.site(R.id.sensorInstall)
        Pages.click(first, R.id.addCabinet)
        val add = Pages.next(first)
        shadowOf(add).clickMenuItem(R.id.Cabinet_Park)
        val park = Pages.next(add)
        // Deleting with nothing picked only shows a toast.
        Pages.click(park, R.id.delete)
        assertEquals("Please select a cabinet before trying to delete", ShadowToast.getTextOfLatestToast())

        Pages.delete(park, R.id.menu_deroulant, R.id.delete, "CAB1 - Fridge")
        Pages.waitForToast("CAB1 - Fridge Deleted")
        // Only the confirmed cabinet goes; CAB2 stays listed.
        assertEquals(listOf("CAB2 - Cellar"), Pages.entries(park, R.id.menu_deroulant))

        // CAB2 is deleted on the backend first while the park still lists it.
        app.backend.answer("android/del/cabinet", "CAB2")
        Pages.delete(park, R.id.menu_deroulant, R.id.delete, "CAB2 - Cellar")
        Pages.waitForToast("CAB2 - Cellar already deleted")

        // Return keeps the page; a second back answered Yes finishes it.
        Pages.back(park, DialogInterface.BUTTON_NEGATIVE)
        park.onBackPressedDispatcher.onBackPressed()
        Pages.answerDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(park.isFinishing)
    }

    @Test
    fun addingACabinetNeedsEveryValueThenListsItOnThePark() {
        val park = Pages.site(R.id.sensorInstall)
        Pages.click(park, R.id.addCabinet)
        val add = Pages.next(park)
        // The new-cabinet page shows the same site text as the park.
        assertEquals(park.findViewById<TextView>(R.id.txt).text, add.findViewById<TextView>(R.id.cabinetFromSite).text)
        Pages.type(add, R.id.cabinetSn, "CAB 9")
        Pages.type(add, R.id.cabinetlabel, "Dairy")
        // No cabinet type is picked yet, so validation stops at a toast.
        Pages.click(add, R.id.validateBtn)
        assertEquals("Please enter all value before continue", ShadowToast.getTextOfLatestToast())
        Pages.back(add, DialogInterface.BUTTON_NEGATIVE)

        // The first entry of the cabinet type array completes the form.
        Pages.pick(add, R.id.menu_deroulant, add.resources.getStringArray(R.array.options_menu_cabinet_type)[0])
        Pages.click(add, R.id.validateBtn)
        val back = Pages.next(add)
        assertTrue(back is Cabinet_Park)
        assertEquals(listOf("CAB 9 - Dairy"), Pages.entries(back, R.id.menu_deroulant))
        // The park lists CAB 9 with its space, while the site's JSON stores CAB_9, the text
        // between cabinet_sn":" and the next quote.
        assertEquals("CAB_9", app.backend.answer("android/site", "1").substringAfter("cabinet_sn\":\"").substringBefore("\""))
    }

    @Test
    fun aSensorIsReferencedOnThePickedCabinetThenDeleted() {
        app.backend.answer("android/new/cabinet", "CAB1#Fridge#Freezer#1")
        app.backend.answer("android/new/sensor", "0F0F0F0F#Spare#Temperature#1#1")
        val park = Pages.site(R.id.sensorInstall)
        Pages.click(park, R.id.attachSensor)
        // Attaching needs a picked cabinet first.
        assertEquals("Please select a cabinet before attach a sensor", ShadowToast.getTextOfLatestToast())
        Pages.pick(park, R.id.menu_deroulant, "CAB1 - Fridge")
        Pages.click(park, R.id.attachSensor)
        val sensor = Pages.next(park)
        // The opened page names the picked cabinet by its label.
        assertEquals("Fridge", sensor.findViewById<TextView>(R.id.sensorFromCabinet).text.toString())
        Pages.type(sensor, R.id.sensorSn, "0a1b2c")
        Pages.type(sensor, R.id.sensorlabel, "Probe")
        Pages.pick(sensor, R.id.menu_deroulant, sensor.resources.getStringArray(R.array.options_menu_sensor)[0])
        Pages.click(sensor, R.id.validateBtn)
        val parkAgain = Pages.next(sensor)
        assertTrue(parkAgain is Cabinet_Park)

        Pages.pick(parkAgain, R.id.menu_deroulant, "CAB1 - Fridge")
        Pages.click(parkAgain, R.id.attachSensor)
        val listed = Pages.next(parkAgain)
        assertTrue(listed is Ref_Sensor)
        // The seeded sensor and the new one are both on CAB1, in that order.
        assertEquals(listOf("0F0F0F0F - Spare", "0a1b2c - Probe"), Pages.entries(listed, R.id.menu_deroulant_ref))
        // Return keeps the list page open.
        Pages.back(listed, DialogInterface.BUTTON_NEGATIVE)

        // A serial shorter than 8 is deleted by its own text.
        Pages.delete(listed, R.id.menu_deroulant_ref, R.id.delSensor, "0a1b2c - Probe")
        Pages.waitForToast("0a1b2c - Probe Deleted")
        assertEquals(listOf("0F0F0F0F - Spare"), Pages.entries(listed, R.id.menu_deroulant_ref))
        // The site's JSON still opens with a non-empty first list, and the deleted serial is
        // nowhere in it.
        assertEquals("[[{", app.backend.answer("android/site", "1").take(3))
        assertFalse(app.backend.answer("android/site", "1").contains("0a1b2c"))

        // A delete answered "Return" sends nothing and raises no flag: the park's delete reply reaches it.
        Pages.delete(listed, R.id.menu_deroulant_ref, R.id.delSensor, "0F0F0F0F - Spare", DialogInterface.BUTTON_NEGATIVE)
        shadowOf(listed).clickMenuItem(R.id.Cabinet_Park)
        val lastPark = Pages.next(listed)
        Pages.delete(lastPark, R.id.menu_deroulant, R.id.delete, "CAB1 - Fridge")
        Pages.waitForToast("CAB1 - Fridge Deleted")
        // CAB1 was the only cabinet, so the list ends empty.
        assertEquals(emptyList<String>(), Pages.entries(lastPark, R.id.menu_deroulant))
    }

    @Test
    fun aPickedCabinetIsFoundByItsSerialWhenLabelsRepeat() {
        // Both cabinets are labelled Fridge and only CAB1 has a sensor.
        app.backend.answer("android/new/cabinet", "CAB1#Fridge#Freezer#1")
        app.backend.answer("android/new/sensor", "0F0F0F0F#Spare#Temperature#1#1")
        app.backend.answer("android/new/cabinet", "CAB2#Fridge#Freezer#1")
        val park = Pages.site(R.id.sensorInstall)
        Pages.pick(park, R.id.menu_deroulant, "CAB2 - Fridge")
        Pages.click(park, R.id.attachSensor)
        // An empty list shows CAB2 was the one attached to, not CAB1 with its Spare sensor.
        assertEquals(emptyList<String>(), Pages.entries(Pages.next(park), R.id.menu_deroulant_ref))
    }
}
