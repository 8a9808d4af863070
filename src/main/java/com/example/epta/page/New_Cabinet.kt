/*
 * Collects a new cabinet's serial number, label and type for the currently selected site, then
 * sends them over MQTT and waits for the add reply. onCreate wires every view: the type dropdown
 * fills typeSelected, the scan icon opens qrScan, and onResume copies the scanned value back into
 * the SN field. The validate button sends a '#'-joined payload, and the Helper.mqttAdd observer
 * reacts to "OK" by recording the cabinet locally and moving to Cabinet_Park. Shared state lives
 * in Helper_val (add, siteSelected, siteNumber, scannedDevice, scanCabinet, cabinet_site).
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.example.epta.R
import com.example.epta.helper.Helper
import com.example.epta.helper.Helper_val
import com.example.epta.helper.mqttHelper
import java.util.Calendar

class New_Cabinet : AppCompatActivity() {
    /**
     * Empty until an item is picked in the dropdown, so the validate check refuses to send while
     * no type is chosen.
     */
    private var typeSelected : String = ""
    private lateinit var cabinetSn : EditText
    private lateinit var cabinetLabel : EditText

    //displays the correct menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // When operationSelected matches neither value, no menu is inflated but true is still
        // returned, so the toolbar shows no entries.
        if(Helper_val.operationSelected == "sensor"){
            menuInflater.inflate(R.menu.app_menu_sensor, menu)
        }else if(Helper_val.operationSelected == "network"){
            menuInflater.inflate(R.menu.app_menu_network, menu)
        }
        return true
    }

    //manage click on every button of menu
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item starts its target page and finishes this one, so this form is dropped
        // from the back stack and its unsent input is lost.
        when (item.itemId) {
            R.id.Login -> {
                val mainIntent = Intent(this, Login::class.java)
                startActivity(mainIntent)
                finish()
                return true
            }

            R.id.Select_Operation ->{
                val mainIntent = Intent(this, Select_Operation::class.java)
                startActivity(mainIntent)
                finish()
                return true
            }

            R.id.Select_Site ->{
                val mainIntent = Intent(this, Site_Selection::class.java)
                startActivity(mainIntent)
                finish()
                return true
            }

            R.id.Cabinet_Park ->{
                val mainIntent = Intent(this, Cabinet_Park::class.java)
                startActivity(mainIntent)
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_cabinet)

        // Raised while this page is open and again at each send; the add reply, whatever it says,
        // lowers it.
        Helper_val.add = true
        Helper.mqttReceivedUpdateSite("")

        //Display Menu
        val toolbar : Toolbar = findViewById(R.id.menuApp)
        setSupportActionBar(toolbar)

        //Display Menu icon
        toolbar.overflowIcon = ContextCompat.getDrawable(this, R.drawable.menu)

        //stock the main container and manage there position
        val mainLayout : View = findViewById(R.id.main_page)
        // Content is drawn behind the system bars, so the inset listener below pads the top and
        // bottom by the bar heights to keep fields from sitting under them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(view.paddingLeft, systemBars.top, view.paddingRight, systemBars.bottom)
            insets
        }

        //manage systems bars
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val windowInsetsController = WindowCompat.getInsetsController(window, mainLayout)
        windowInsetsController.isAppearanceLightStatusBars = true
        windowInsetsController.isAppearanceLightNavigationBars = true
        window.statusBarColor = ContextCompat.getColor(this, R.color.color_ineo_1)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.color_ineo_1)

        cabinetSn = findViewById(R.id.cabinetSn)
        cabinetLabel = findViewById(R.id.cabinetlabel)

        val cabinetFromSite : TextView = findViewById(R.id.cabinetFromSite)
        cabinetFromSite.text = Helper_val.siteSelected

        //get the correct date and print it
        val DateTxt : TextView = findViewById(R.id.datetxt)
        val calendar = Calendar.getInstance()
        // For the 5th of the month the day becomes "05", and month index 2 becomes "03", giving
        // "05/03/" followed by the year.
        val day = calendar.get(Calendar.DAY_OF_MONTH).toString().padStart(2, '0') // Add leading zero if necessary
        val month = (calendar.get(Calendar.MONTH) + 1).toString().padStart(2, '0') // Calendar.MONTH is zero based
        val year = calendar.get(Calendar.YEAR).toString().padStart(4, '0')
        DateTxt.text = "$day/$month/$year"

        //config the roll-up menu
        val items = resources.getStringArray(R.array.options_menu_cabinet_type)
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, items)
        val autoCompleteTextView = findViewById<AutoCompleteTextView>(R.id.menu_deroulant)
        autoCompleteTextView.setAdapter(adapter)
        // The keyboard stays hidden, so the field works as a picker that only fills typeSelected
        // through the item click listener.
        autoCompleteTextView.setShowSoftInputOnFocus(false)
        autoCompleteTextView.setOnFocusChangeListener { view, hasFocus ->
            if(hasFocus && !autoCompleteTextView.isPopupShowing) {
                // Posting defers showDropDown until the focus change has been handled; the
                // isPopupShowing check avoids reopening a list that is already open.
                autoCompleteTextView.post {
                    autoCompleteTextView.showDropDown()
                }
            }
        }
        //when clicked, unfold the list
        autoCompleteTextView.setOnClickListener {
            if(!autoCompleteTextView.isPopupShowing) {
                autoCompleteTextView.showDropDown()
            }
        }
        //used to get the selected type, if add clicked, helps to fill the correct information
        autoCompleteTextView.setOnItemClickListener { parent, view, position, id ->
            typeSelected = parent.getItemAtPosition(position).toString()
        }

        val scanSn : ImageView = findViewById(R.id.snScan)
        //when icon clicked, go to the scan page
        scanSn.setOnClickListener{
            // Raised before leaving so qrScan can tell the scan is for a cabinet; this page is not
            // finished, and onResume reads the result on return.
            Helper_val.scanCabinet = true
            val mainIntent = Intent(this, qrScan::class.java)
            startActivity(mainIntent)
        }

        val validate : Button = findViewById(R.id.validateBtn)

        //take the info in the page, step them and send them to the backend to add the cabinet if success
        validate.setOnClickListener {
            // All three values must be non-empty; the check compares against "" without trimming,
            // so a field holding only spaces still passes.
            if(cabinetSn.text.toString() != "" && cabinetLabel.text.toString() != "" && typeSelected != ""){
                Helper_val.add = true
                // Only spaces in the SN become underscores; the label is sent as typed. SN "AB
                // 12", label "Main", type "T1" and site number 5 give "AB_12#Main#T1#5", sent on
                // "android/new/cabinet" with "android/new/cabinet/rep" passed as the reply topic.
                mqttHelper().send(cabinetSn.text.toString().replace(" ","_") + "#" +
                        cabinetLabel.text + "#" + typeSelected + "#" + Helper_val.siteNumber, "android/new/cabinet", "android/new/cabinet/rep")
            }else{
                Toast.makeText(this, "Please enter all value before continue", Toast.LENGTH_SHORT).show()
            }
        }

        val mqttAdd = Helper.mqttAdd
        // The observer is registered with this activity as its owner; replies other than "OK" and
        // "nOK" are only logged.
        mqttAdd.observe(this) { newValue ->
            Log.w("REP", newValue.toString())
            // Built from the current field contents with a null first argument, before the reply
            // value is checked, so it reflects what is on screen when the reply arrives.
            val cc : Helper_val.Companion.cabinetClass = Helper_val.Companion.cabinetClass(null, cabinetSn.text.toString(), cabinetLabel.text.toString(),
                typeSelected, Helper_val.siteNumber)
            if(newValue == "OK") {
                // The new cabinet is appended to the shared site list here, so Cabinet_Park can
                // show it once it opens.
                Helper_val.cabinet_site.add(cc)
                Helper_val.add = false
                val mainIntent = Intent(this, Cabinet_Park::class.java)
                startActivity(mainIntent)
                finish()
                Toast.makeText(this, "${cabinetSn.text} - ${cabinetLabel.text} added", Toast.LENGTH_SHORT).show()
            }else if(newValue == "nOK"){
                // On failure the page stays open with its input kept, so the user can correct the
                // fields and send again.
                Helper_val.add = false
                Toast.makeText(this, "Error while add", Toast.LENGTH_SHORT).show()
            }
        }

        //manages the action linked to the touch of the "back key"
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Back never closes the page directly: "Yes" finishes it without sending anything, and
            // "Return" has an empty handler, so the dialog only closes.
            override fun handleOnBackPressed() {
                val dialogViewWrite = layoutInflater.inflate(R.layout.confirm_close, null)
                val dial = AlertDialog.Builder(this@New_Cabinet)
                    .setTitle("Information")
                    .setView(dialogViewWrite)
                    .setPositiveButton("Yes") { dialog, which ->
                        finish()
                    }
                    .setNegativeButton("Return") { dialog, which -> }
                    .create()
                // The dialog window exists once create() has run, which lets the custom background
                // be set before show().
                val window = dial.window!!
                window.setBackgroundDrawableResource(R.drawable.popup_background)
                dial.show()
            }
        })
    }

    /**
     * Shows the same confirmation dialog as the dispatcher callback registered in onCreate.
     */
    override fun onBackPressed() {
        val dialogViewWrite = layoutInflater.inflate(R.layout.confirm_close, null)
        val dial = AlertDialog.Builder(this)
            .setTitle("Information")
            .setView(dialogViewWrite)
            .setPositiveButton("Yes") { dialog, which ->
                finish()
            }
            .setNegativeButton("Return") { dialog, which -> }
            .create()
        val window = dial.window!!
        window.setBackgroundDrawableResource(R.drawable.popup_background)
        dial.show()
    }

    override fun onResume() {
        super.onResume()
        // Runs again when returning from qrScan, because this page is not finished when the scan
        // starts. A non-empty scanned value replaces the SN field once.
        if (Helper_val.scannedDevice != "") {
            cabinetSn.setText(Helper_val.scannedDevice)
            Helper_val.scannedDevice = ""
        }
    }
}
