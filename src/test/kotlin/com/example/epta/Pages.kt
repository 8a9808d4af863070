package com.example.epta

import androidx.appcompat.app.AppCompatActivity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.AutoCompleteTextView
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.example.epta.helper.Helper
import com.example.epta.helper.List_user_test
import com.example.epta.stubs.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Reaches the app's pages the way a user does: from the manifest's launcher entry, then taps. */
object Pages {
    fun launch(): AppCompatActivity {
        val app = RuntimeEnvironment.getApplication()
        return open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    private val pages = mutableListOf<ActivityController<AppCompatActivity>>()

    fun open(intent: Intent): AppCompatActivity {
        val page = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<AppCompatActivity>, intent)
        pages.add(page)
        return page.setup().get()
    }

    /** Destroys the pages that finished (all of them with [all]) and stops [hidden], as the system does. */
    fun close(all: Boolean = false, hidden: AppCompatActivity? = null) {
        pages.filter { all || it.get().isFinishing }.forEach { pages.remove(it); it.pause().stop().destroy() }
        pages.find { it.get() === hidden }?.pause()?.stop()
    }

    /** The pages' test rule: the backend stand-in runs during each test, and its pages end with it. */
    class App : ExternalResource() {
        lateinit var backend: Backend
        override fun before() {
            // A new app process starts with empty reply channels; the test sandbox keeps them.
            clearChannels()
            backend = Backend().start()
        }
        override fun after() { close(all = true); backend.stop() }

        /** Site 1 gets cabinet CAB1 (Fridge), sensor 0A1B2C3D (Probe) on it, and extender 0A0B0C0D (Hall). */
        fun seedSite() {
            backend.answer("android/new/cabinet", "CAB1#Fridge#Freezer#1")
            backend.answer("android/new/sensor", "0A1B2C3D#Probe#Temperature#1#1")
            backend.answer("android/new/extender", "0A0B0C0D#Hall#Repeater#1")
        }
    }

    fun clearChannels() = listOf(Helper::mqttReceivedUpdate, Helper::mqttAddUpdate, Helper::mqttReceivedPairing,
        Helper::mqttReceivedDel, Helper::mqttReceivedUpdateSite).forEach { it("") }

    /** Idles the main looper, where LiveData posts the replies, until [done] holds (about 10 s at most). */
    fun waitFor(what: String, done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail("no $what")
    }

    /** The page that [from] starts once its reply has come. */
    fun next(from: AppCompatActivity): AppCompatActivity {
        waitFor("page after ${from.javaClass.simpleName}") { shadowOf(from).peekNextStartedActivity() != null }
        val page = open(shadowOf(from).nextStartedActivity)
        close(hidden = from)
        return page
    }

    /** Back on [page] once the pages above it have finished. */
    fun returnTo(page: AppCompatActivity) {
        close()
        pages.first { it.get() === page }.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun waitForToast(text: String) = waitFor("toast \"$text\"") { ShadowToast.showedToast(text) }

    fun click(page: AppCompatActivity, id: Int) {
        page.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(page: AppCompatActivity, id: Int, text: String) = page.findViewById<EditText>(id).setText(text)

    fun entries(page: AppCompatActivity, id: Int): List<String> {
        val adapter = page.findViewById<AutoCompleteTextView>(id).adapter
        return (0 until adapter.count).map { adapter.getItem(it).toString() }
    }

    /** Answers the latest confirmation dialog with [button] (DialogInterface.BUTTON_POSITIVE: Yes). */
    fun answerDialog(button: Int) {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Presses the system back key on [page]: one confirmation shows, and [answer] answers it. */
    fun back(page: AppCompatActivity, answer: Int) {
        page.onBackPressed()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        answerDialog(answer)
    }

    /** Picks [entry] in dropdown [menu], taps delete button [button] and answers its confirmation with [answer]. */
    fun delete(page: AppCompatActivity, menu: Int, button: Int, entry: String, answer: Int = DialogInterface.BUTTON_POSITIVE) {
        pick(page, menu, entry)
        click(page, button)
        answerDialog(answer)
    }

    /** Picks [text] in a dropdown as a tap on its entry does: the text is set, then the listener runs. */
    fun pick(page: AppCompatActivity, id: Int, text: String) {
        val menu = page.findViewById<AutoCompleteTextView>(id)
        val position = (0 until menu.adapter.count).first { menu.adapter.getItem(it).toString() == text }
        menu.setText(text, false)
        menu.onItemClickListener?.onItemClick(ListView(page).apply { adapter = menu.adapter }, null, position, position.toLong())
    }

    /** Logs in as the first test user, typed in lower case: Select_Operation. */
    fun login(): AppCompatActivity {
        val login = launch()
        type(login, R.id.username, List_user_test.users[0].lowercase())
        type(login, R.id.password, List_user_test.pwds[0].lowercase())
        click(login, R.id.getUser)
        return next(login)
    }

    /** Chooses an operation ([R.id.sensorInstall] or [R.id.networkInstall]) and validates site [site]. */
    fun site(operation: Int, site: Int = 1): AppCompatActivity {
        val select = login()
        click(select, operation)
        val selection = next(select)
        pick(selection, R.id.menu_deroulant, selection.resources.getStringArray(R.array.options_menu_site)[site - 1])
        click(selection, R.id.validateBtn)
        return next(selection)
    }
}
