/*
 * Collects a username and password and sends them as a login request over MQTT. The reply comes
 * back through the Helper.getMqttRep LiveData. The observer opens the operation screen on success
 * or shows an error message. Helper_val.log is set true on success and false each time this screen
 * resumes.
 */
package com.example.epta.page

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.example.epta.R
import com.example.epta.helper.Helper
import com.example.epta.helper.Helper_val
import com.example.epta.helper.mqttHelper
import com.google.android.material.textfield.TextInputEditText

class Login : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_page)
        // Resets the shared site counter whenever the login screen is created.
        Helper_val.siteNumber = 0

        val rootView = findViewById<View>(R.id.main_page)

        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Pads the root view by the system bar sizes, because the content is drawn edge to edge.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(view.paddingLeft, systemBars.top, view.paddingRight, systemBars.bottom)
            insets
        }

        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        val insetsController = WindowCompat.getInsetsController(window, rootView)
        insetsController.isAppearanceLightStatusBars = true
        insetsController.isAppearanceLightNavigationBars = true

        window.statusBarColor = ContextCompat.getColor(this, R.color.color_ineo_1)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.color_ineo_1)

        val user = findViewById<EditText>(R.id.username)
        val pwd = findViewById<TextInputEditText>(R.id.password)


        val connect = findViewById<Button>(R.id.getUser)

        // Only an exactly empty field is rejected, so a field holding only spaces passes. Both
        // values are uppercased and joined with '#': "jdoe" and "pass1" become "JDOE#PASS1". The
        // reply is expected on "android/login/rep".
        connect.setOnClickListener {
            if (user.text.toString() == ""){
                Toast.makeText(this, "Please, enter a valid username", Toast.LENGTH_SHORT).show()
            }else if (pwd.text.toString() == ""){
                Toast.makeText(this, "Please, enter a valid password", Toast.LENGTH_SHORT).show()
            }else{
                val mqttHelper = mqttHelper()
                mqttHelper.send(
                    "${user.text.toString().uppercase()}#${pwd.text.toString().uppercase()}",
                    "android/login",
                    "android/login/rep")
            }
        }

            val mqttRep = Helper.getMqttRep()

            // The observer is registered once in onCreate and lives as long as this activity.
            // Values other than the three handled ones are ignored.
            mqttRep.observe(this) { newValue ->
                Log.i("REP LOGIN", newValue)
                when (newValue) {
                    "OK" -> {
                        Helper_val.log = true
                        val mainIntent = Intent(
                            this,
                            Select_Operation::class.java
                        )

                        // Login is not finished here, so pressing back from the operation screen
                        // returns to it, and onResume then clears the log flag.
                        startActivity(mainIntent)
                    }
                    "nOK_user" -> {
                        Toast.makeText(this, "Username not found", Toast.LENGTH_SHORT).show()
                    }
                    "nOK_pwd" -> {
                        Toast.makeText(this, "Wrong password", Toast.LENGTH_SHORT).show()
                    }
                }
            }
    }

    /**
     * Runs on every return to the foreground, including after a successful login, so coming back
     * here always marks the user as logged out.
     */
    override fun onResume() {
        super.onResume()
        Helper_val.log = false
    }
}
