/*
 * Shows the cabinets of the selected site in a dropdown and lets the user pick one, add a new
 * cabinet, delete one or attach a sensor to it. The screen reads and writes the shared Helper_val
 * state: it lists cabinet_site, stores the picked cabinet's id in cabinetIndexAttach, and the
 * sensor screen is reached only after a pick. Deletion takes two steps. The confirm dialog sends
 * the serial over MQTT, and the reply arrives later through the Helper.mqttRepSite observer, which
 * updates cabinet_site and rebuilds the list. Both steps read the same selectedCabinet string.
 */
package com.example.epta.page

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.example.epta.R
import com.example.epta.helper.Helper
import com.example.epta.helper.Helper_val
import com.example.epta.helper.mqttHelper

class Cabinet_Park : AppCompatActivity() {

    /**
     * Display text of the last picked entry, in the form "serial - label". It is null until a pick
     * and again after a confirmed delete. The delete button and the reply observer split it on " -
     * " to get the serial back.
     */
    private var selectedCabinet: String? = null
    private var sharedPreferences: SharedPreferences? = null
    private lateinit var txtSite: TextView
    private var cabinet : List<String> = emptyList()


    /**
     * The menu resource depends on Helper_val.operationSelected. Any other value inflates nothing,
     * but the method still returns true.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (Helper_val.operationSelected == "sensor") {
            menuInflater.inflate(R.menu.app_menu_sensor, menu)
        } else if (Helper_val.operationSelected == "network") {
            menuInflater.inflate(R.menu.app_menu_network, menu)
        }
        return true
    }

    /**
     * Each handled item starts its target screen and finishes this one, so this screen is not left
     * on the back stack. Choosing Cabinet_Park restarts this screen, which runs onCreate again and
     * rebuilds the list from Helper_val.cabinet_site. Unhandled items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.Login) {
            val intent = Intent(this, Login::class.java)
            startActivity(intent)
            finish()

        } else if (item.itemId == R.id.Select_Operation) {
            val intent = Intent(this, Select_Operation::class.java)
            startActivity(intent)
            finish()

        } else if (item.itemId == R.id.Select_Site) {
            val intent = Intent(this, Site_Selection::class.java)
            startActivity(intent)
            finish()

        } else if (item.itemId == R.id.Cabinet_Park) {
            val intent = Intent(this, Cabinet_Park::class.java)
            startActivity(intent)
            finish()

        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }



    @SuppressLint("WrongViewCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cabinet_park)

        // Passes empty strings to the Helper MQTT hooks. It also resets the add flag and sets
        // cabinetIndexAttach to 0, which the attach button treats as "no cabinet chosen".
        Helper.mqttReceivedUpdateSite("")
        Helper.mqttAddUpdate("")
        Helper.mqttReceivedDel("")
        Helper_val.add = false
        Helper_val.cabinetIndexAttach = 0
        
        val toolbar: Toolbar = findViewById(R.id.menuApp)
        setSupportActionBar(toolbar)
        toolbar.overflowIcon = ContextCompat.getDrawable(this, R.drawable.menu)

        val rootView = findViewById<View>(R.id.main_page)

        // Content is drawn behind the system bars. The listener then pads the root view's top and
        // bottom by the bar sizes so the layout is not hidden under them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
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


        txtSite = findViewById(R.id.txt)
        txtSite.text = Helper_val.siteSelected


        // Builds one entry per cabinet. For example, serial "C12" with label "North" becomes "C12
        // - North", and the item click splits it on " - " to recover "C12".
        var displayedText = mutableListOf<String>()
        for (cab in Helper_val.cabinet_site){
            displayedText.add("${cab.cabinet_sn} - ${cab.label}")
        }

        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, displayedText)
        val menu: AutoCompleteTextView = findViewById(R.id.menu_deroulant)
        menu.setAdapter(adapter)
        // The dropdown only picks from a list, so no keyboard is shown. Focus or a click opens the
        // list. The post call defers showDropDown until the focus change has been handled.
        menu.setShowSoftInputOnFocus(false)
        menu.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !menu.isPopupShowing) {
                menu.post { menu.showDropDown() }
            }
        }
        menu.setOnClickListener {
            if (!menu.isPopupShowing) {
                menu.showDropDown()
            }
        }
        menu.setOnItemClickListener { parent, _, position, _ ->
            selectedCabinet = parent.getItemAtPosition(position).toString()

            // Only index 0, the serial, is used, so a label that itself contains " - " does not
            // change the lookup.
            val cabSN = selectedCabinet!!.split(" - ")

            // Finds the cabinet whose serial matches and stores its id for the attach step. If
            // none matches, cc is null and the stored value is null.
            val cc = Helper_val.cabinet_site.firstOrNull { it.cabinet_sn == cabSN[0] }
            Helper_val.cabinetIndexAttach = cc?.id
        }



        val addCabinet = findViewById<Button>(R.id.addCabinet)

        addCabinet.setOnClickListener {
            val mainIntent = Intent(
                this,
                New_Cabinet::class.java
            )

            startActivity(mainIntent)
            finish()
        }
        val delCabinet = findViewById<ImageButton>(R.id.delete)

        // Deletion needs a selection. Confirming only sends the request: the spaces are stripped
        // from the serial, the request goes to "android/del/cabinet", and the reply topic is
        // "android/del/cabinet/rep". The list changes only when the observer below sees the reply.
        delCabinet.setOnClickListener {
            if (selectedCabinet != null){
                val dialogViewWrite = layoutInflater.inflate(R.layout.confirm_close, null)
                val text = dialogViewWrite.findViewById<TextView>(R.id.text)
                text.text = "Are you sure you want delete this cabinet : $selectedCabinet?"

                val dial = AlertDialog.Builder(this)
                    .setTitle("Information")
                    .setView(dialogViewWrite)
                    .setPositiveButton("Yes") { _, _ ->
                        val cabSN = selectedCabinet!!.split(" - ")
                        val mqttHelper = mqttHelper()
                        mqttHelper.send(
                            cabSN[0].replace(" ", ""),
                            "android/del/cabinet",
                            "android/del/cabinet/rep"
                        )
                    }
                    .setNegativeButton("Return") { _, _ ->

                    }
                    .create()

                // The dialog has a window once create() has run, so the background can be set
                // before show().
                val window: Window = dial.window!!
                window.setBackgroundDrawableResource(R.drawable.popup_background)

                dial.show()
            }else{
                Toast.makeText(this, "Please select a cabinet before trying to delete", Toast.LENGTH_SHORT).show()
            }
        }

        val mqttRepSite = Helper.mqttRepSite

        // The observer is tied to this activity's lifecycle. "OK" removes the cabinet and resets
        // the dropdown. "nOK" and "aOK" only show a message, and any other value is ignored.
        mqttRepSite.observe(this) { newValue ->
            Log.w("REP", newValue.toString())
            when (newValue) {
                "OK" -> {
                    Toast.makeText(this, "$selectedCabinet Deleted", Toast.LENGTH_SHORT).show()

                    val cabSN = selectedCabinet!!.split(" - ")
                    // Keeps every cabinet whose serial differs from the selected serial with its
                    // spaces removed. The new list replaces the shared one, so later screens
                    // reading cabinet_site no longer see the deleted cabinet.
                    Helper_val.cabinet_site = Helper_val.cabinet_site.filter {
                        it.cabinet_sn != cabSN[0].replace(" ", "")
                    }.toMutableList()

                    displayedText = mutableListOf<String>()
                    for (cab in Helper_val.cabinet_site){
                        displayedText.add("${cab.cabinet_sn} - ${cab.label}")
                    }

                    // A new adapter is built over the new displayedText list. The text is cleared
                    // and the selection dropped so a stale entry cannot be deleted twice.
                    val adapter_ = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, displayedText)
                    menu.setAdapter(adapter_)
                    menu.setText("")

                    selectedCabinet = null

                }
                "nOK" -> {
                    Toast.makeText(this, "Error while delete", Toast.LENGTH_SHORT).show()
                }
                "aOK" -> {
                    Toast.makeText(this, "$selectedCabinet already deleted", Toast.LENGTH_SHORT).show()
                }
            }
        }

        val attachSensor = findViewById<Button>(R.id.attachSensor)

        attachSensor.setOnClickListener {

            val cabinetIndexAttach = Helper_val.cabinetIndexAttach

            // 0 is the value set in onCreate, so this branch runs only after a cabinet has been
            // picked in this visit.
            if (cabinetIndexAttach != 0){
                val mainIntent = Intent(
                    this,
                    Ref_Sensor::class.java
                )
                startActivity(mainIntent)
                finish()
            }
            else{
                Toast.makeText(this, "Please select a cabinet before attach a sensor", Toast.LENGTH_SHORT).show()
            }
        }

        // Back presses go through a confirm dialog, and only "Yes" finishes the activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                val dialogViewWrite = layoutInflater.inflate(R.layout.confirm_close, null)

                val dial = AlertDialog.Builder(this@Cabinet_Park)
                    .setTitle("Information")
                    .setView(dialogViewWrite)
                    .setPositiveButton("Yes") { _, _ ->
                        finish()
                    }
                    .setNegativeButton("Return") { _, _ ->}
                    .create()

                val window: Window = dial.window!!
                window.setBackgroundDrawableResource(R.drawable.popup_background)
                dial.show()
            }
        })
    }

    /**
     * Shows the same confirm dialog without calling super, so the back key never closes the screen
     * directly.
     */
    @SuppressLint("MissingSuperCall")
    @Deprecated("Deprecated in Java", ReplaceWith("super.onBackPressed()"))
    override fun onBackPressed() {
        val dialogViewWrite = layoutInflater.inflate(R.layout.confirm_close, null)

        val dial = android.app.AlertDialog.Builder(this@Cabinet_Park)
            .setTitle("Information")
            .setView(dialogViewWrite)
            .setPositiveButton("Yes") { _, _ ->
                finish()
            }
            .setNegativeButton("Return") { _, _ ->}
            .create()

        val window: Window = dial.window!!
        window.setBackgroundDrawableResource(R.drawable.popup_background)
        dial.show()
    }
}
