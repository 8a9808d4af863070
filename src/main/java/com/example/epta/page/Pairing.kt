/*
 * Runs the screen that pairs one extender with one sensor of the current site, using the lists
 * `extenders_site`, `sensors_site` and `pairings_site` kept in `Helper_val`. Each of the three
 * dropdowns is filled from those lists in `onCreate`, and the QR scanner can fill the extender or
 * sensor field through `scannedDevice`, which `onResume` reads and clears after the scanner
 * returns. Validate sends both serials over MQTT. The `mqttRepPair` observer then handles the
 * reply: on "OK" it appends a pairing to `pairings_site`, clears `pair` and moves to
 * `Ref_Extender`. A back press asks for confirmation before closing.
 */
package com.example.epta.page

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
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
import com.example.epta.helper.Helper.Companion.mqttAddUpdate
import com.example.epta.helper.Helper.Companion.mqttRepPair
import com.example.epta.helper.Helper_val.Companion.add
import com.example.epta.helper.Helper_val.Companion.extenders_site
import com.example.epta.helper.Helper_val.Companion.operationSelected
import com.example.epta.helper.Helper_val.Companion.pair
import com.example.epta.helper.Helper_val.Companion.pairingClass
import com.example.epta.helper.Helper_val.Companion.pairings_site
import com.example.epta.helper.Helper_val.Companion.scannedDevice
import com.example.epta.helper.Helper_val.Companion.sensors_site
import com.example.epta.helper.Helper_val.Companion.siteNumber
import com.example.epta.helper.mqttHelper

class Pairing : AppCompatActivity() {

    // menu deroulant pour les extender, sensor et pairings
    private lateinit var menu_extender: AutoCompleteTextView
    /**
     * Like `menu_extender`, these are assigned in `onCreate`, before any listener or `onResume`
     * reads them.
     */
    private lateinit var menu_sensor: AutoCompleteTextView
    private lateinit var menu_ref: AutoCompleteTextView

    // listing du menu
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        // `operationSelected` picks the menu resource. Any other value inflates nothing, but the
        // method still returns true.
        if (operationSelected == "sensor") {
            this.menuInflater.inflate(R.menu.app_menu_sensor, menu)
        }
        else if (operationSelected == "network") {
            this.menuInflater.inflate(R.menu.app_menu_network, menu)
        }
        return true
    }

    // action lors d'un clic sur un menu
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item starts its target and finishes this activity, so it does not stay
        // underneath. The Pairing item opens a fresh copy, which rebuilds every dropdown from the
        // current site lists.
        return when (item.itemId) {

            R.id.Login -> {
                val mainIntent = Intent(this, Login::class.java)
                startActivity(mainIntent)
                this.finish()
                true
            }
            R.id.Select_Operation -> {
                val mainIntent = Intent(this, Select_Operation::class.java)
                startActivity(mainIntent)
                this.finish()
                true
            }
            R.id.Select_Site -> {
                val mainIntent = Intent(this, Site_Selection::class.java)
                startActivity(mainIntent)
                this.finish()
                true
            }
            R.id.Ref_Extender -> {
                val mainIntent = Intent(this, Ref_Extender::class.java)
                startActivity(mainIntent)
                this.finish()
                true
            }
            R.id.Pairing -> {
                val mainIntent = Intent(this, Pairing::class.java)
                startActivity(mainIntent)
                this.finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.pairing)
        mqttAddUpdate("")

        // `pair` stays true while this screen is open and is set back to false only after a
        // successful pairing reply.
        pair = true
        add = false

        val toolbar = findViewById<Toolbar>(R.id.menuApp)
        setSupportActionBar(toolbar)
        toolbar.overflowIcon = ContextCompat.getDrawable(this, R.drawable.menu)
        val rootView = findViewById<View>(R.id.main_page)

        // The content is drawn behind the system bars. The insets listener then pads the top and
        // bottom by the bar heights and keeps the existing side padding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(v.paddingLeft, systemBars.top, v.paddingRight, systemBars.bottom)
            insets
        }

        // The bar colours set below only take effect with this flag. The light appearance makes
        // the bar icons dark so they stay readable.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val insetsController: WindowInsetsControllerCompat = WindowCompat.getInsetsController(window, rootView)
        insetsController.setAppearanceLightStatusBars(true)
        insetsController.setAppearanceLightNavigationBars(true)
        window.statusBarColor = ContextCompat.getColor(this, R.color.color_ineo_1)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.color_ineo_1)

        //####################### du menu deroulant (extenders)

        val items_extender = extenders_site.map { "${it.extender_sn} - ${it.label}" }
        // Each entry reads "sn - label". For example, serial E12 with label Hall gives "E12 -
        // Hall". Validate and the reply handler take the serial back out with `substringBefore(" -
        // ")`.
        val adapter_extender = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, items_extender)
        menu_extender = findViewById(R.id.menu_deroulant_extender)
        menu_extender.setAdapter(adapter_extender)

        //####################### du menu deroulant (sensors)

        val items_sensor = sensors_site.map { "${it.sensor_sn} - ${it.label}" }
        val adapter_sensor = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, items_sensor)
        menu_sensor = findViewById(R.id.menu_deroulant_sensor)
        menu_sensor.setAdapter(adapter_sensor)

        //####################### du menu deroulant (pairings)

        val items_ref = pairings_site.map {
            "${extenders_site.find { extender -> extender.id == it.extender_id }?.label} - ${sensors_site.find { sensor -> sensor.id == it.sensor_id }?.label}"
        }
        // Each entry shows the extender label and the sensor label, looked up by id. When an id
        // matches nothing, `find` returns null and the template prints "null" in that position.
        val adapter_ref = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, items_ref)
        menu_ref = findViewById(R.id.menu_deroulant_ref)
        menu_ref.setAdapter(adapter_ref)

        // No keyboard opens, so the fields behave as pick lists whose text comes from a dropdown
        // choice or a scan.
        menu_extender.setShowSoftInputOnFocus(false)
        menu_sensor.setShowSoftInputOnFocus(false)
        menu_ref.setShowSoftInputOnFocus(false)

        // Posting `showDropDown` delays it until focus handling has finished. The click listener
        // below covers taps on a field that already has focus, since focus does not change again
        // then.
        menu_extender.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (!menu_extender.isPopupShowing) {
                    menu_extender.post {
                        menu_extender.showDropDown()
                    }
                }
            }
        }

        menu_extender.setOnClickListener {
            if (!menu_extender.isPopupShowing) {
                menu_extender.showDropDown()
            }
        }

        // Same focus and click handling as the extender field.
        menu_sensor.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (!menu_sensor.isPopupShowing) {
                    menu_sensor.post {
                        menu_sensor.showDropDown()
                    }
                }
            }
        }

        menu_sensor.setOnClickListener {
            if (!menu_sensor.isPopupShowing) {
                menu_sensor.showDropDown()
            }
        }

        // Same handling again. This list only displays existing pairings.
        menu_ref.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (!menu_ref.isPopupShowing) {
                    menu_ref.post {
                        menu_ref.showDropDown()
                    }
                }
            }
        }

        menu_ref.setOnClickListener {
            if (!menu_ref.isPopupShowing) {
                menu_ref.showDropDown()
            }
        }

        //####################### du bouton du scan de qr code

        val scanSn = findViewById<ImageView>(R.id.snScan)
        // This activity is not finished here, so it resumes when the scanner closes, and
        // `onResume` then reads `scannedDevice`.
        scanSn.setOnClickListener {
            val mainIntent = Intent(this, qrScan::class.java)
            startActivity(mainIntent)
        }

        //####################### du bouton pour valider un pairing

        val validate = findViewById<Button>(R.id.validateBtn)
        // Example: "E12 - Hall" and "S7 - Door" send "E12#S7". An empty field sends an empty
        // serial, so "#S7" is sent when no extender is chosen.
        validate.setOnClickListener {
            val extender = menu_extender.text
            val sensor = menu_sensor.text
            Log.i("TEST", "$extender - $sensor")
            val mqtt = mqttHelper()
            // The payload is the serial of each field's "sn - label" entry (the text before " - "),
            // joined by '#'.
            mqtt.send("${menu_extender.text.toString().substringBefore(" - ")}#${menu_sensor.text.toString().substringBefore(" - ")}", "android/pairing", "android/pairing/rep")
        }

        //####################### des retours mqtt rep pairing

        mqttRepPair.observe(this) {

            Log.w("REP", "$it")

            // The ids are looked up again from the field text at the moment the reply arrives. A
            // serial that matches no entry gives a null id. The first constructor argument is
            // passed as null.
            var site_id = siteNumber
            // les entrees du menu sont de la forme "sn - label"
            var extender_id = extenders_site.find{it.extender_sn == menu_extender.text.toString().substringBefore(" - ")}?.id
            var sensor_id = sensors_site.find{it.sensor_sn == menu_sensor.text.toString().substringBefore(" - ")}?.id

            val pairing = pairingClass(
                null,
                site_id,
                extender_id,
                sensor_id,
            )
            // Only "OK" and "nOK" lead to an action; any other reply is only logged. On "OK" the
            // pairing is added to the shared list locally before the screen moves to
            // `Ref_Extender`.
            if (it == "OK"){
                pairings_site.add(pairing)
                pair = false
                val mainIntent = Intent(this, Ref_Extender::class.java)
                startActivity(mainIntent)
                this.finish()
                Toast.makeText(this, "${menu_extender.text} - ${menu_sensor.text} Paired", Toast.LENGTH_SHORT).show()
            }
            else if (it == "nOK") {
                // The fields keep their values after this message, so the user can retry without
                // choosing again.
                Toast.makeText(this, "Error while pair", Toast.LENGTH_SHORT).show()
            }
        }

        // This callback is registered enabled, so the dispatcher routes back presses to it. "Yes"
        // finishes the activity and "Return" only closes the dialog.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {

                val dialogViewWrite = layoutInflater.inflate(R.layout.confirm_close, null)
                val builder = AlertDialog.Builder(this@Pairing)
                    .setTitle("Information")
                    .setView(dialogViewWrite)

                val dialogClose = builder.setPositiveButton("Yes"
                ) { dialog, _ ->
                    finish()
                }
                    .setNegativeButton("Return"
                    ) { dialog, _ ->
                    }
                    .create()
                val dialogWindow = dialogClose.window
                // The window exists once `create()` has returned. Its default background is
                // replaced by `popup_background` before the dialog is shown.
                dialogWindow!!.setBackgroundDrawableResource(R.drawable.popup_background)
                dialogClose.show()

            }
        })
    }

    // déroulement des actions lors du clic sur le bouton back du téléphones
    override fun onBackPressed() {

        // Builds the same confirmation dialog as the dispatcher callback: "Yes" finishes and
        // "Return" just dismisses.
        val dialogViewWrite2 = layoutInflater.inflate(R.layout.confirm_close, null)
        val dialog2 = AlertDialog.Builder(this)
            .setTitle("Information")
            .setView(dialogViewWrite2)
            .setPositiveButton("Yes"
            ) { dialog, _ -> finish() }
            .setNegativeButton("Return"
            ) { dialog, _ ->
            }
            .create()
        val dialogWindows2 = dialog2.window
        dialogWindows2!!.setBackgroundDrawableResource(R.drawable.popup_background)

        dialog2.show()
    }

    override fun onResume() {
        super.onResume()
        // An empty string means no serial is waiting from the scanner. The serial is matched
        // against both lists, and the matching field gets that device's "sn - label" entry, as
        // its dropdown gives it.
        if (scannedDevice != "") {

            // A serial present in both lists fills both fields. A serial in neither list leaves
            // both fields unchanged. The text uses the dropdown's "sn - label" form, so validate
            // splits it the same way.
            val extender = extenders_site.find { it.extender_sn == scannedDevice }?.let { "${it.extender_sn} - ${it.label}" }
            val sensor = sensors_site.find { it.sensor_sn == scannedDevice }?.let { "${it.sensor_sn} - ${it.label}" }

            if (extender != null) {
                menu_extender.setText(extender)
            }

            if (sensor != null){
                menu_sensor.setText(sensor)
            }
            // Clearing the value keeps later resumes, such as returning from a dialog or another
            // app, from overwriting a choice made in the dropdown since the scan.
            scannedDevice = "" // used once
        }
    }
}
