/*
 * Login page tests under Robolectric, driven through Pages: a valid user reaches Select_Operation,
 * wrong or empty credentials are refused with toasts, and after login each MQTT reply lands on the
 * channel chosen by the add, pair and del flags.
 */
package com.example.epta

import com.example.epta.helper.Helper
import com.example.epta.helper.Helper_val
import com.example.epta.helper.List_user_test
import com.example.epta.helper.mqttHelper
import com.example.epta.page.Select_Operation
import org.eclipse.paho.client.mqttv3.MqttClient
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
class LoginTest {
    /**
     * Starts the backend before each test and closes every page after it.
     */
    @get:Rule val app = Pages.App()

    @Test
    fun knownUserInLowerCaseReachesSelectOperation() {
        // Pages.login types the first user's name and password in lower case, so lower-case
        // credentials are accepted.
        assertTrue(Pages.login() is Select_Operation)
    }

    @Test
    fun unknownUserAndWrongPasswordAreRefused() {
        val login = Pages.launch()
        Pages.type(login, R.id.username, "nobody")
        Pages.type(login, R.id.password, "secret")
        Pages.click(login, R.id.getUser)
        // The answer comes from the backend asynchronously, so the toast is awaited.
        Pages.waitForToast("Username not found")
        // A known user with the password still typed as secret gets the password error.
        Pages.type(login, R.id.username, List_user_test.users[1])
        Pages.click(login, R.id.getUser)
        Pages.waitForToast("Wrong password")
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test
    fun emptyUserOrPasswordIsNotSent() {
        val login = Pages.launch()
        Pages.type(login, R.id.password, "secret")
        Pages.click(login, R.id.getUser)
        // The toast is there with no wait, so the empty field is caught before any request.
        assertEquals("Please, enter a valid username", ShadowToast.getTextOfLatestToast())
        Pages.type(login, R.id.username, List_user_test.users[1])
        Pages.type(login, R.id.password, "")
        Pages.click(login, R.id.getUser)
        assertEquals("Please, enter a valid password", ShadowToast.getTextOfLatestToast())
        // Had either been sent, the backend's answer would show its toast.
        Thread.sleep(1000)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(ShadowToast.showedToast("Username not found") || ShadowToast.showedToast("Wrong password"))
    }

    @Test
    fun onceLoggedInRepliesReachTheChannelTheFlagsSay() {
        Pages.login()
        val channels = listOf(Helper.mqttAdd, Helper.mqttRepPair, Helper.mqttRepDel, Helper.mqttRepSite)
        val requests = listOf("android/new/cabinet" to "bad", "android/pairing" to "0#0", "android/del/cabinet" to "none", "android/site" to "1")
        val replies = listOf("nOK", "nOK", "aOK", "[[],[],[],[]]")
        for (i in channels.indices) {
            Pages.clearChannels()
            // Only one flag is raised per round; with i=2 the del flag is up, the reply aOK must
            // reach mqttRepDel, and the three other channels stay empty.
            Helper_val.add = i == 0
            Helper_val.pair = i == 1
            Helper_val.del = i == 2
            val (topic, message) = requests[i]
            mqttHelper().send(message, topic, "$topic/rep")
            Pages.waitFor("reply on channel $i") { channels[i].value == replies[i] }
            // distinct collapses the other three values into one list, which must be just the
            // empty string.
            assertEquals(listOf(""), channels.filterIndexed { c, _ -> c != i }.map { it.value }.distinct())
        }
        // Two helpers connected at once both keep their connection.
        val first = mqttHelper().apply { send("", "test/none", "test/none/rep") }
        // client is private, so reflection reads it to watch the first connection.
        val client = mqttHelper::class.java.getDeclaredField("client").apply { isAccessible = true }.get(first) as MqttClient
        Pages.waitFor("first connection") { client.isConnected }
        Pages.clearChannels()
        mqttHelper().send("1", "android/site", "android/site/rep")
        Pages.waitFor("site reply") { Helper.mqttRepSite.value != "" }
        assertTrue(client.isConnected)
        client.disconnect()
    }
}
