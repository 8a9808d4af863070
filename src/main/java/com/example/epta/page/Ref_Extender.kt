/*
 * Lets a user register a new extender on the current site, or delete one, by sending MQTT requests
 * and acting on the replies. onCreate sets up the toolbar, the system-bar insets, two dropdowns
 * (existing extenders and equipment types), the serial and label fields, and the buttons. Validate
 * sends serial#label#type#siteNumber; the delete dialog sends the serial taken from the chosen
 * dropdown entry. Replies come through the Helper.mqttAdd and Helper.mqttRepDel observers, which
 * update the shared Helper_val.extenders_site list. Helper_val also holds the flags and site
 * values this screen shares with the others.
 */
package com.example.epta.page

import android.annotation.SuppressLint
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
import android.widget.ImageButton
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
import androidx.lifecycle.Observer
import com.example.epta.R
import com.example.epta.helper.Helper
import com.example.epta.helper.Helper_val
import com.example.epta.helper.mqttHelper
import java.util.Calendar

class Ref_Extender : AppCompatActivity() {

    /**
     * Stays empty until an item is picked in the type dropdown, and validation treats "" as "no
     * type chosen". Typing into that dropdown never changes it; only the item-click listener does.
     */
    private var typeSelected : String = ""
    /**
     * Assigned in onCreate. onResume also reads this field, which works because onCreate always
     * runs before the first onResume.
     */
    private lateinit var extenderSn: EditText
    private lateinit var extenderLabel: EditText


    /**
     * The menu depends on Helper_val.operationSelected. Any value other than "sensor" or "network"
     * inflates no items, but the method still returns true.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if(Helper_val.operationSelected == "sensor"){
            menuInflater.inflate(R.menu.app_menu_sensor, menu)
        }else if(Helper_val.operationSelected == "network"){
            menuInflater.inflate(R.menu.app_menu_network, menu)
        }

        return true

    }

    /**
     * Each navigation entry starts its target screen and calls finish(), so this screen is not
     * left on the back stack. The Ref_Extender entry restarts this same screen, so onCreate runs
     * again and typeSelected and the fields start out empty.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.Login -> {
                val Main_Page = Intent(this, Login::class.java)
                startActivity(Main_Page)
                finish()
                true
            }
            R.id.Select_Operation ->{
                val Main_Page = Intent(this, Select_Operation::class.java)
                startActivity(Main_Page)
                finish()
                true
            }
            R.id.Select_Site ->{
                val Main_Page = Intent(this, Site_Selection::class.java)
                startActivity(Main_Page)
                finish()
                true
            }
            R.id.Ref_Extender ->{
                val Main_Page = Intent(this, Ref_Extender::class.java)
                startActivity(Main_Page)
                finish()
                true
            }
            R.id.Pairing ->{
                val Main_Page = Intent(this, Pairing::class.java)
                startActivity(Main_Page)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    @SuppressLint("SetTextI18n", "MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ref_extender)

        Helper.mqttReceivedPairing("")
        Helper.mqttReceivedUpdateSite("")
        Helper.mqttAddUpdate("")
        Helper.mqttReceivedDel("")
        Helper_val.pair = false

        val toolbar = findViewById<Toolbar>(R.id.menuApp)
        setSupportActionBar(toolbar)
        toolbar.overflowIcon = ContextCompat.getDrawable(this, R.drawable.menu)

        //POUR GERER LA MARGE DU HAUT ET LE SWITCH DU TEXT MARGE
        val rootView = findViewById<View>(R.id.main_page)
        WindowCompat.setDecorFitsSystemWindows(window, false) // Permet de gérer les insets manuellement

        // Runs on every inset dispatch and sets the top and bottom padding to the current bar
        // sizes rather than adding to them, so repeated dispatches do not pile up padding. For
        // example, a 24px status bar gives a top padding of exactly 24px each time.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            view.setPadding(
                view.paddingLeft, // Ne pas ajouter la marge à gauche
                systemBars.top,   // Ajouter une marge en haut pour la barre de statut
                view.paddingRight, // Ne pas ajouter la marge à droite
                systemBars.bottom // Ajouter une marge en bas pour la barre de navigation
            )

            insets // Retourner les insets pour les sous-vues
        }
        // Modifier la couleur de la barre de statut
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val windowInsetsController = WindowCompat.getInsetsController(window, rootView)

        // Définir l'apparence des barres système (clair ou sombre)
        windowInsetsController.isAppearanceLightStatusBars = true
        // A light appearance asks the system for dark bar icons, drawn over the colour set just
        // below.
        windowInsetsController.isAppearanceLightNavigationBars = true

        // Modifier la couleur de la barre de statut
        window.statusBarColor =
            ContextCompat.getColor(this, R.color.color_ineo_1)

        // Modifier la couleur de la barre de navigation
        window.navigationBarColor =
            ContextCompat.getColor(this, R.color.color_ineo_1)


        val calendar = Calendar.getInstance()

        extenderSn = findViewById<EditText?>(R.id.extenderSn)
        // The filter receives 8. Whatever it lets through is later sent unchanged as the first
        // #-separated field of the add request.
        extenderSn.filters = arrayOf(Helper.Companion.HexadecimalInputFilter(8))

        extenderLabel = findViewById<EditText?>(R.id.extenderlabel)
        val dateTxt = findViewById<TextView>(R.id.datetxt)
        // Calendar.MONTH is zero-based, so index 2 is shown as "03". Day 5 is padded to "05", and
        // the year is padded to four digits.
        dateTxt.text = calendar.get(Calendar.DAY_OF_MONTH).toString().padStart(2, '0') + "/" + (calendar.get(Calendar.MONTH) + 1).toString().padStart(2, '0') + "/" + calendar.get(Calendar.YEAR).toString().padStart(4, '0')

        val extenderFromSite = findViewById<TextView>(R.id.extenderFromSite)
        extenderFromSite.text = Helper_val.siteSelected

        // Each entry has the form "serial - label". The delete path recovers the serial as the
        // text before the first " - ". These are vars because the delete observer rebuilds them.
        var items_ref = Helper_val.extenders_site.map { it.extender_sn + " - " + it.label }
        var adapter_ref = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, items_ref)
        val menu_ref = findViewById<AutoCompleteTextView>(R.id.menu_deroulant_ref)
        menu_ref.setAdapter(adapter_ref)

        val items = resources.getStringArray(R.array.options_menu_extender)
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, items)

        val menu = findViewById<AutoCompleteTextView>(R.id.menu_deroulant)
        menu.setAdapter(adapter)
        // With the soft keyboard suppressed, the dropdowns are the only way to enter a value in
        // these two fields.
        menu_ref.showSoftInputOnFocus = false
        menu.showSoftInputOnFocus = false
        // The focus listener posts showDropDown so it runs after the focus change has finished.
        // The click listener below handles taps when the field already has focus, since no focus
        // change fires then.
        menu_ref.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !menu_ref.isPopupShowing) {
                // Post the dropdown to free up the UI thread
                menu_ref.post {
                    menu_ref.showDropDown()
                }
            }
        }

        menu_ref.setOnClickListener {
            if (!menu_ref.isPopupShowing) {
                menu_ref.showDropDown()
            }
        }

        menu.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !menu.isPopupShowing) {
                // Post the dropdown to free up the UI thread
                menu.post {
                    menu.showDropDown()
                }
            }
        }

        menu.setOnClickListener {
            if (!menu.isPopupShowing) {
                menu.showDropDown()
            }
        }

        // The item text is stored as shown, and validate sends it as the type field.
        menu.setOnItemClickListener { parent, _, position, _ ->

            typeSelected = parent.getItemAtPosition(position).toString()

        }

        val scanSn = findViewById<ImageView>(R.id.snScan)
        // Unlike the menu navigation, this screen is not finished here. It stays on the stack, and
        // onResume runs again when the user comes back from qrScan.
        scanSn.setOnClickListener {
            val Main_Page = Intent(this, qrScan::class.java)
            startActivity(Main_Page)
        }

        val validate = findViewById<Button>(R.id.validateBtn)
        validate.setOnClickListener {
            // Each check only tests for an empty string, so text made only of spaces passes.
            fun isExtenderSnOk(): Boolean {

                return extenderSn.text.toString() != ""
            }

            fun isExtenderLabelOk(): Boolean {

                return extenderLabel.text.toString() != ""
            }

            fun isTypeEquipementOk(): Boolean {

                return typeSelected != ""
            }

            // Validation de tous les critères
            if (isExtenderSnOk() && isExtenderLabelOk() && isTypeEquipementOk()) {

                // Set before sending. The mqttAdd observer resets it to false on both
                // "extender_OK" and "extender_nOK". For serial 0A1B2C3D, label Hall, type X and
                // site number 7, the payload is "0A1B2C3D#Hall#X#7".
                Helper_val.add = true
                val helper = mqttHelper()
                helper.send("${extenderSn.text}#${extenderLabel.text}#$typeSelected#${Helper_val.siteNumber}", "android/new/extender", "android/new/extender/rep")

            } else {
                Toast.makeText(this, "Please enter all value before continue", Toast.LENGTH_SHORT).show()
            }

        }

        val delExtender = findViewById<ImageButton>(R.id.delSensor)
        delExtender.setOnClickListener {
            // Only the dropdown text is checked. The confirmation shows that text as it is.
            if(menu_ref.text.toString() != ""){
                val dialogViewWrite = layoutInflater.inflate(R.layout.confirm_close, null)
                dialogViewWrite.findViewById<TextView>(R.id.text).text = "Are you sure you want delete this extender : " + menu_ref.text + "?"
                val builder = AlertDialog.Builder(this)
                    .setTitle("Information")
                    .setView(dialogViewWrite)

                val dial = builder
                    .setPositiveButton("Yes") { dialog, which ->
                        Helper_val.del = true
                        // Set before sending. The mqttRepDel observer resets it to false on either
                        // reply.
                        val helper = mqttHelper()
                        // Dropdown entries are built as serial + " - " + label, so the text before
                        // " - " is the extender serial sent for deletion.
                        helper.send(menu_ref.text.toString().substringBefore(" - "), "android/del/extender", "android/del/extender/rep")

                    }
                    .setNegativeButton("Return") { dialog, which ->
                        // Code à exécuter si l'utilisateur clique sur "Return"
                    }
                    .create()
                val window = dial.window
                // The dialog is built with create() rather than show(), so its window exists here
                // and the background can be set before it appears.
                window!!.setBackgroundDrawableResource(R.drawable.popup_background)
                dial.show()
            }else{
                Toast.makeText(this, "Please select a extender before trying to delete", Toast.LENGTH_SHORT).show()

            }

        }

        Helper.mqttAdd.observe(this, Observer<String?> { newValue ->


            Log.w("REP", newValue.toString())
            // The record is built from the field contents when the reply arrives, not from the
            // payload that was sent, with null as its first argument. Any other reply value is
            // only logged.
            val extender = Helper_val.Companion.extenderClass(null, extenderSn.text.toString(), extenderLabel.text.toString(), typeSelected, Helper_val.siteNumber)
            // On success the new record is added to the shared list, and the app moves to Pairing
            // and finishes this screen. The toast still reads the fields, which are intact at this
            // point.
            if(newValue.toString() == "extender_OK"){
                Helper_val.extenders_site.add(extender)
                Helper_val.add = false
                val Main_Page = Intent(this, Pairing::class.java)
                startActivity(Main_Page)
                finish()
                Toast.makeText(this, extenderSn.text.toString()+ " - "+extenderLabel.text.toString() + " added", Toast.LENGTH_SHORT).show()
            }else if(newValue.toString() == "extender_nOK"){
                Helper_val.add = false
                Toast.makeText(this, "Error while add", Toast.LENGTH_SHORT).show()
            }

        })

        Helper.mqttRepDel.observe(this, Observer<String?> { newValue ->


            Log.w("REP", newValue.toString())
            if(newValue.toString() == "extender_OK"){
                // The serial is parsed from the dropdown text when the reply arrives, and every
                // entry with that serial is removed. A new list is assigned to
                // Helper_val.extenders_site rather than the old one being changed in place.
                Helper_val.extenders_site = Helper_val.extenders_site.filter { it.extender_sn != menu_ref.text.toString().substringBefore(" - ") }.toMutableList()
                Helper_val.del = false

                items_ref = Helper_val.extenders_site.map { it.extender_sn + " - " + it.label }
                Toast.makeText(this, "${menu_ref.text} Deleted", Toast.LENGTH_SHORT).show()
                // The old adapter still holds the previous list, so a new one is built from the
                // rebuilt entries. Clearing the text then means the next delete needs a fresh
                // selection.
                adapter_ref = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, items_ref)
                menu_ref.setAdapter(adapter_ref)
                menu_ref.setText("")
            }else if(newValue.toString() == "extender_nOK"){
                Helper_val.del = false
                Toast.makeText(this, "Error while add", Toast.LENGTH_SHORT).show()
            }

        })

        // Enabled from the start, so a back press through the dispatcher always asks for
        // confirmation before finishing. The dialog matches the one in onBackPressed below.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val dialogViewWrite = layoutInflater.inflate(R.layout.confirm_close, null)
                val builder = AlertDialog.Builder(this@Ref_Extender)
                    .setTitle("Information")
                    .setView(dialogViewWrite)

                val dial = builder
                    .setPositiveButton("Yes") { dialog, which ->
                        finish()
                    }
                    .setNegativeButton("Return") { dialog, which ->
                        // Code à exécuter si l'utilisateur clique sur "Return"
                    }
                    .create()
                val window = dial.window
                window!!.setBackgroundDrawableResource(R.drawable.popup_background)
                dial.show()
            }
        })
    }

    /**
     * This override does not call super, so a back press routed through it shows this dialog
     * instead of going to the dispatcher callback. Keep the two dialogs in step when changing
     * either one.
     */
    override fun onBackPressed() {
        val dialogViewWrite = layoutInflater.inflate(R.layout.confirm_close, null)
        val builder = AlertDialog.Builder(this)
            .setTitle("Information")
            .setView(dialogViewWrite)

        val dial = builder
            .setPositiveButton("Yes") { dialog, which ->
                finish()
            }
            .setNegativeButton("Return") { dialog, which ->
                // Code à exécuter si l'utilisateur clique sur "Return"
            }
            .create()
        // Like the other dialogs, the window is taken after create() so the popup background is in
        // place before show().
        val window = dial.window
        window!!.setBackgroundDrawableResource(R.drawable.popup_background)
        dial.show()
    }


    override fun onResume() {
        super.onResume()
        // Picks up a serial left by the scan screen opened from snScan; an empty value means
        // nothing was scanned and the field is left as is. The value is used once.
        if(Helper_val.scannedDevice != ""){
            extenderSn.setText(Helper_val.scannedDevice)
            Helper_val.scannedDevice = ""
        }
    }

}
