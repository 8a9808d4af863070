/*
 * Runs under Robolectric. One test launches the MAIN/LAUNCHER entry through Pages.launch and
 * expects a Login page holding the username, password and getUser views. The other walks R's
 * nested classes and checks that each field naming a resource in this package holds the id that
 * the runtime resources resolve, and that this id maps back to the same name.
 */
package com.example.epta

import android.widget.Button
import android.widget.EditText
import com.example.epta.page.Login
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherEntryOpensLoginWithItsFields() {
        val login = Pages.launch()
        assertTrue(login is Login)
        assertNotNull(login.findViewById<EditText>(R.id.username))
        assertNotNull(login.findViewById<TextInputEditText>(R.id.password))
        assertNotNull(login.findViewById<Button>(R.id.getUser))
    }

    @Test
    fun everyFieldOfRNamesTheResourceTheAppDefines() {
        val resources = RuntimeEnvironment.getApplication().resources
        var defined = 0
        for (type in R::class.java.declaredClasses) {
            for (field in type.fields) {
                val id = resources.getIdentifier(field.name, type.simpleName, "com.example.epta")
                // getIdentifier gives 0 when this package has no resource of that type and name,
                // so such fields are skipped and not counted.
                if (id == 0) continue
                defined++
                assertEquals("${type.simpleName}/${field.name}", id, field.getInt(null))
                assertEquals("com.example.epta:${type.simpleName}/${field.name}", resources.getResourceName(id))
            }
        }
        // Requiring more than 80 matches keeps the test from passing when almost no field was
        // checked.
        assertTrue(defined > 80)
    }
}
