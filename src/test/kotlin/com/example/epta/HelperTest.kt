/*
 * Unit tests for Helper and Helper_val under Robolectric: the JSON list parsers, the hexadecimal
 * input filter, byte-to-hex conversion and the internet check read from the active network's
 * capabilities.
 */
package com.example.epta

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.SpannableString
import com.example.epta.helper.Helper
import com.example.epta.helper.Helper.Companion.toHexString
import com.example.epta.helper.Helper_val
import com.google.gson.JsonSyntaxException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class HelperTest {

    @Test
    fun listsParseFromJsonAndMalformedJsonThrows() {
        // Each JSON field fills the matching constructor argument: id 1, serial C1, label, type
        // and site 2.
        assertEquals(Helper_val.Companion.cabinetClass(1, "C1", "Fridge", "Freezer", 2),
            Helper_val.parseCabinetList("""[{"id":1,"cabinet_sn":"C1","label":"Fridge","type":"Freezer","site":2}]""").single())
        assertEquals("S1", Helper_val.parseSensorList("""[{"id":3,"sensor_sn":"S1","label":"P","type":"T","cabinet":1,"site":2}]""").single().sensor_sn)
        assertEquals("E1", Helper_val.parseExtenderList("""[{"id":4,"extender_sn":"E1","label":"R","type":"G","site":2}]""").single().extender_sn)
        assertEquals(3, Helper_val.parsePairingList("""[{"id":5,"site_id":2,"extender_id":4,"sensor_id":3}]""").single().sensor_id)
        // Truncated JSON makes the parser throw rather than return an empty list.
        assertThrows(JsonSyntaxException::class.java) { Helper_val.parseCabinetList("""[{"id":1,""") }
    }

    @Test
    fun hexadecimalFilterKeepsHexOnlyAtMostEightAndLetsDeletionsPass() {
        val filter = Helper.Companion.HexadecimalInputFilter(8)
        val empty = SpannableString("")
        // Letters outside a-f are dropped and hex letters keep their case: 0a1Fgz gives 0a1F.
        assertEquals("0a1F", filter.filter("0a1Fgz", 0, 6, empty, 0, 0).toString())
        assertEquals("", filter.filter("xyz", 0, 3, empty, 0, 0).toString())
        // Ten digits with a limit of 8 keep the first eight.
        assertEquals("01234567", filter.filter("0123456789", 0, 10, empty, 0, 0).toString())
        // the text already in the field counts
        assertEquals("8", filter.filter("89", 0, 2, SpannableString("0123456"), 7, 7).toString())
        assertEquals("", filter.filter("a", 0, 1, SpannableString("01234567"), 8, 8).toString())
        // A deletion has an empty source; null tells the field to apply the change unchanged.
        assertNull(filter.filter("", 0, 0, SpannableString("0a"), 1, 2))
    }

    @Test
    fun bytesBecomeTwoLowercaseDigitsEach() {
        // 0x0A gives 0a with its leading zero, and -1 gives ff rather than a signed value.
        assertEquals("0aff", byteArrayOf(0x0A, -1).toHexString())
    }

    @Test
    fun internetIsAvailableOnlyWhenTheActiveNetworkClaimsIt() {
        val context = RuntimeEnvironment.getApplication()
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetwork!!
        // Capabilities start with no INTERNET flag, so the check is false until one is added.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
        assertFalse(Helper.isInternetAvailable(context))
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        assertTrue(Helper.isInternetAvailable(context))
        // With no active network info the check gives false even though the capabilities still
        // hold INTERNET.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(Helper.isInternetAvailable(context))
    }
}
