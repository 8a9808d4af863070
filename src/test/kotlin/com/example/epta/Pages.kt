package com.example.epta

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import com.example.epta.helper.List_user_test
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Reaches the app's pages the way a user does: from the manifest's launcher entry, then taps. */
object Pages {
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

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
    fun next(from: Activity): Activity {
        waitFor("page after ${from.javaClass.simpleName}") { shadowOf(from).peekNextStartedActivity() != null }
        return open(shadowOf(from).nextStartedActivity)
    }

    fun waitForToast(text: String) = waitFor("toast \"$text\"") { ShadowToast.showedToast(text) }

    fun click(page: Activity, id: Int) {
        page.findViewById<Button>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(page: Activity, id: Int, text: String) = page.findViewById<EditText>(id).setText(text)

    /** Picks [text] in a dropdown as a tap on its entry does: the text is set, then the listener runs. */
    fun pick(page: Activity, id: Int, text: String) {
        val menu = page.findViewById<AutoCompleteTextView>(id)
        val position = (0 until menu.adapter.count).first { menu.adapter.getItem(it).toString() == text }
        menu.setText(text, false)
        menu.onItemClickListener.onItemClick(ListView(page).apply { adapter = menu.adapter }, null, position, position.toLong())
    }

    /** Logs in as the first test user, typed in lower case: Select_Operation. */
    fun login(): Activity {
        val login = launch()
        type(login, R.id.username, List_user_test.users[0].lowercase())
        type(login, R.id.password, List_user_test.pwds[0].lowercase())
        click(login, R.id.getUser)
        return next(login)
    }

    /** Chooses an operation ([R.id.sensorInstall] or [R.id.networkInstall]) and validates site [site]. */
    fun site(operation: Int, site: Int = 1): Activity {
        val select = login()
        click(select, operation)
        val selection = next(select)
        pick(selection, R.id.menu_deroulant, selection.resources.getStringArray(R.array.options_menu_site)[site - 1])
        click(selection, R.id.validateBtn)
        return next(selection)
    }
}
