package com.example.epta.page

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.LiveData
import com.example.epta.R
import com.example.epta.helper.Helper
import com.example.epta.helper.Helper_val
import com.example.epta.helper.mqttHelper
import java.util.Calendar

class Ref_Sensor : AppCompatActivity() {

    private lateinit var sensorSn : EditText
    private lateinit var sensorLabel : EditText
    private var typeSelected: String = ""

    //------------------------------ HEADER ------------------------------//
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // For any other operation no menu is inflated, but returning true still lets the (empty)
        // menu show.
        if (Helper_val.operationSelected == "sensor") {
            menuInflater.inflate(R.menu.app_menu_sensor, menu)
        } else if (Helper_val.operationSelected == "network") {
            menuInflater.inflate(R.menu.app_menu_network, menu)
        }
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.Login -> {
                // changing page
                val mainIntent = Intent(this, Login::class.java)
                startActivity(mainIntent)
                // Finishing removes this page from the back stack, so Back on the new page does
                // not return here.
                finish()
                true
            }
            R.id.Select_Operation -> {
                // changing page
                val mainIntent = Intent(this, Select_Operation::class.java)
                startActivity(mainIntent)
                finish()
                true
            }
            R.id.Select_Site -> {
                // changing page
                val mainIntent = Intent(this, Site_Selection::class.java)
                startActivity(mainIntent)
                finish()
                true
            }
            R.id.Cabinet_Park -> {
                // changing page
                val mainIntent = Intent(this, Cabinet_Park::class.java)
                startActivity(mainIntent)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    //----------------------------------------------------------------------------//

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ref_sensor)

        // Both calls pass an empty string before the add and delete observers attach. LiveData
        // hands its latest value to each new observer, and those observers act only on "sensor_OK"
        // and "sensor_nOK".
        Helper.mqttAddUpdate("")
        Helper.mqttReceivedUpdateSite("")

        //------------------------------ HEADER ------------------------------//
        val toolbar = findViewById<Toolbar>(R.id.menuApp)
        setSupportActionBar(toolbar)
        toolbar.overflowIcon = ContextCompat.getDrawable(this, R.drawable.menu)
        //----------------------------------------------------------------------------//

        //------------------------------ Style ------------------------------//
        val rootView = findViewById<View>(R.id.main_page)

        // Activer le rendu bord-à-bord
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false)

        // Gérer les insets dynamiquement pour ajuster la vue
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, windowInsets ->
            val insets = windowInsets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars())
            // Ajuster les paddings de la vue racine pour s'adapter aux insets
            view.updatePadding(top = insets.top, bottom = insets.bottom)
            windowInsets
        }

        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        val windowInsetsController = WindowCompat.getInsetsController(window, rootView)

        // Définir les icônes et le texte de la barre de statut en noir
        windowInsetsController.isAppearanceLightStatusBars = true
        windowInsetsController.isAppearanceLightNavigationBars = true

        // Changer les couleurs des barres système si nécessaire
        window.statusBarColor = ContextCompat.getColor(this, R.color.color_ineo_1)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.color_ineo_1)
        //----------------------------------------------------------------------------//

        //------------------------------ Initialisation UI ------------------------------//
        sensorSn = findViewById<EditText>(R.id.sensorSn)
        // Serials have at most 8 hex characters.
        sensorSn.filters = arrayOf(Helper.Companion.HexadecimalInputFilter(8))
        sensorLabel = findViewById<EditText>(R.id.sensorlabel)
        val cabinetTxt = findViewById<TextView>(R.id.sensorFromCabinet)

        // get cabinet title
        val cc : Helper_val.Companion.cabinetClass? = Helper_val.cabinet_site.find { it.id == Helper_val.cabinetIndexAttach }
        val cabinetTitle : String? = cc?.label
        Log.i("DEBUG TEST",cabinetTitle.toString())
        Log.i("DEBUG TEST",Helper_val.cabinetIndexAttach.toString())
        cabinetTxt.setText(cabinetTitle)

        // get date
        val dateTxt = findViewById<TextView>(R.id.datetxt)
        val calendar = Calendar.getInstance()
        val day = calendar.get(Calendar.DAY_OF_MONTH).    toString().padStart(2, '0')
        // Calendar months start at 0, so month index 2 shows as "03". Each part is zero-padded, so
        // day 5 shows as "05".
        val month = (calendar.get(Calendar.MONTH) + 1).   toString().padStart(2, '0') // 0-indexé
        val year = calendar.get(Calendar.YEAR).           toString().padStart(4, '0')
        dateTxt.setText("$day/$month/$year")
        //----------------------------------------------------------------------------//

        //------------------------------ Gestion des menu déroulant ------------------------------//
        //----------------------------------------------- Listes des refs dispo --------------------------------//
        // Valeurs pour l'autocomplete de la liste deroulantes de ref Sensor
        var displayedText : MutableList<String> = mutableListOf()
        // Only sensors of the attached cabinet are listed. The serial comes first because the
        // delete code relies on that prefix.
        Helper_val.sensors_site.filter { it.cabinet == Helper_val.cabinetIndexAttach }.forEach { sensor -> displayedText.add(sensor.sensor_sn + " - " + sensor.label) }

        Log.i("TEST",Helper_val.sensors_site.toString())

        val adapter_ref = ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,displayedText)

        val menu_ref = findViewById<AutoCompleteTextView>(R.id.menu_deroulant_ref)
        menu_ref.setAdapter(adapter_ref)
        //----------------------------------------------------------------------------//

        //----------------------------------------------- Liste déroulante des types de sensor --------------------------------//
        val items = resources.getStringArray(R.array.options_menu_sensor)

        val adapter = ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,items)

        val menu = findViewById<AutoCompleteTextView>(R.id.menu_deroulant)
        menu.setAdapter(adapter)
        //----------------------------------------------------------------------------//

        //----------------------------------------------- prevent clavier to spop for this two deroulaant --------------------------------//
        menu_ref.setShowSoftInputOnFocus(false)
        menu.setShowSoftInputOnFocus(false)
        //----------------------------------------------------------------------------//

        menu_ref.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !menu_ref.isPopupShowing) {
                // Posting defers showDropDown until the focus change has finished.
                menu_ref.post {
                    menu_ref.showDropDown() // Affiche les suggestions si elles ne sont pas déjà affichées
                }
            }
        }

        // Afficher les suggestions lorsque l'utilisateur clique sur le champ
        menu_ref.setOnClickListener {
            if (!menu_ref.isPopupShowing) {
                menu_ref.showDropDown() // Affiche les suggestions si elles ne sont pas déjà affichées
            }
        }

        menu.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !menu.isPopupShowing) {
                menu.post {
                    menu.showDropDown() // Affiche les suggestions si elles ne sont pas déjà affichées
                }
            }
        }

        // Afficher les suggestions lorsque l'utilisateur clique sur le champ
        menu.setOnClickListener {
            if (!menu.isPopupShowing) {
                menu.showDropDown() // Affiche les suggestions si elles ne sont pas déjà affichées
            }
        }

        // store the selected sensor type
        menu.setOnItemClickListener { parent, _, position, _ ->
            typeSelected = parent.getItemAtPosition(position).toString()
        }
        //----------------------------------------------------------------------------//
        //----------------------------------------------------------------------------//

        //------------------------------ Gestion du bouton de scan ------------------------------//
        val qrScanBtn = findViewById<ImageView>(R.id.snScan)
        qrScanBtn.setOnClickListener {
            val mainIntent = Intent(this,qrScan::class.java)
            startActivity(mainIntent)
        }
        //----------------------------------------------------------------------------//

        //------------------------------ Gestion du bouton de validation des sensor ------------------------------//
        val addSensors = findViewById<Button>(R.id.validateBtn)
        addSensors.setOnClickListener {

            if (sensorSn.text.toString() != "") {
                // typeSelected is set only when an item is picked from the type dropdown. Text
                // typed into that field leaves it "", so this check requires a real pick. The
                // message sends the fields joined by '#' in this order: sn, label, type, cabinet,
                // site.
                if (sensorLabel.text.toString() != "" && typeSelected != "") {
                    // The flag is raised only when the request is sent; the add reply, whatever it
                    // says, lowers it.
                    Helper_val.add = true
                    // send for curent cabinet in curent site
                    mqttHelper().send("${sensorSn.text}#${sensorLabel.text}#${typeSelected}#${Helper_val.cabinetIndexAttach}#${Helper_val.siteNumber}","android/new/sensor","android/new/sensor/rep")
                }
                else {
                    Toast.makeText(this, "Please enter all value before continue",Toast.LENGTH_SHORT).show()
                }
            }
            else {
                Toast.makeText(this, "Please enter all value before continue",Toast.LENGTH_SHORT).show()
            }
        }
        //-----------------------------------------------------------------------------------------------------------------//

        //------------------------------ Gestion du bouton de supression des sensors -------------------------------//
        val delSensorBtn = findViewById<ImageButton>(R.id.delSensor)
        delSensorBtn.setOnClickListener {
            // Dropdown entries have the form "sn - label", so the delete request sends the text
            // before " - " as the sensor number.
            if (menu_ref.text.toString() != "") {
                val dialogViewWrite = layoutInflater.inflate(R.layout.confirm_close, null)
                dialogViewWrite.findViewById<TextView>(R.id.text).text  = "Are you sure you want delete this sensor : ${menu_ref.text}?"
                // show popup
                val dial2 = AlertDialog.Builder(this)
                    .setTitle("Information")
                    .setView(dialogViewWrite)
                    .setPositiveButton("Yes") { _, _ ->
                        // The flag is raised only when the request is sent; the delete reply,
                        // whatever it says, lowers it.
                        Helper_val.del = true
                        mqttHelper().send(menu_ref.text.toString().substringBefore(" - "),"android/del/sensor","android/del/sensor/rep")
                    }
                    .setNegativeButton("Return") { _, _ -> }
                    .create()
                dial2.window!!.setBackgroundDrawableResource(R.drawable.popup_background)
                dial2.show()
            }
            else{
                Toast.makeText(this, "Please select a sensor before trying to delete",Toast.LENGTH_SHORT).show()
            }
        }
        //----------------------------------------------------------------------------------------------------------------//
        //----------------------------------------------------------------------------//

        //------------------------------ Gestion mqtt ------------------------------//
        val stringLiveDataAdd : LiveData<String> = Helper.mqttAdd
        stringLiveDataAdd.observe(this) { newValue ->

            Log.w("REP", newValue.toString())

            // The local record is built from the field values at reply time, with a null id and
            // the cabinet and site from Helper_val. If the fields change while a reply is pending,
            // the stored record differs from what was sent.
            val sensor = Helper_val.Companion.sensorClass(null,sensorSn.text.toString(),sensorLabel.text.toString(),typeSelected,Helper_val.cabinetIndexAttach,Helper_val.siteNumber)

            when (newValue) {
                "sensor_OK" -> {
                    // The sensor is added to the local list only after the server confirms it, so
                    // a "sensor_nOK" reply leaves the list unchanged.
                    Helper_val.sensors_site.add(sensor)
                    Helper_val.add = false

                    // changing page
                    val mainIntent = Intent(this, Cabinet_Park::class.java)
                    startActivity(mainIntent)
                    // Leaves for the cabinet page once the add is confirmed. The toast below still
                    // reads the fields of this finishing page.
                    finish()
                    Toast.makeText(this, "${sensorSn.text} - ${sensorLabel.text} added",Toast.LENGTH_SHORT).show()
                }

                "sensor_nOK" -> {
                    Helper_val.add = false
                    Toast.makeText(this, "Error while add",Toast.LENGTH_SHORT).show()
                }
            }
        }

        val stringLiveDataRepDel : LiveData<String> = Helper.mqttRepDel
        stringLiveDataRepDel.observe(this) { newValue ->
            Log.w("REP",newValue.toString())
            when (newValue) {
                "sensor_OK" -> {
                    // The sensor number is read from the dropdown text at the moment the reply
                    // arrives, not when the delete was sent. It takes the text before " - ",
                    // matching the "sn - label" entries of the dropdown. The text is cleared only
                    // below, after this filter has used it.
                    Helper_val.sensors_site = Helper_val.sensors_site.filter { it.sensor_sn != menu_ref.text.toString().substringBefore(" - ") }.toMutableList()
                    Helper_val.del = false

                    // The dropdown's adapter keeps the list it was given, so a fresh list and a
                    // new adapter are built to drop the deleted sensor from the dropdown.
                    displayedText  = mutableListOf()
                    Helper_val.sensors_site.filter { it.cabinet == Helper_val.cabinetIndexAttach }.forEach { sensor -> displayedText.add(sensor.sensor_sn + " - " + sensor.label) }

                    // Display deleted sensor
                    Toast.makeText(this, "${menu_ref.text} Deleted",Toast.LENGTH_SHORT).show()

                    val adapter_ref_ = ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,displayedText)

                    menu_ref.setAdapter(adapter_ref_)
                    // Clearing comes last because the filter and the toast above both read
                    // this text.
                    menu_ref.setText("")
                }
                "sensor_nOK" -> {
                    Helper_val.del = false
                    Toast.makeText(this, "Error while add",Toast.LENGTH_SHORT).show()
                }
            }
        }
        //----------------------------------------------------------------------------//
        //----------------------------------------------------------------------------//

        // handle back button from phone
        onBackPressedDispatcher.addCallback(this, object : androidx.activity.OnBackPressedCallback(true) {
            // This is the back handler the dispatcher uses. "Yes" only finishes this page and does
            // not open another one.
            override fun handleOnBackPressed() {
                val dialogViewWrite = layoutInflater.inflate(R.layout.confirm_close, null)
                val dial2 = AlertDialog.Builder(this@Ref_Sensor)
                    .setTitle("Information")
                    .setView(dialogViewWrite)
                    .setPositiveButton("Yes") { _, _ ->
                        finish()
                    }
                    .setNegativeButton("Return") { _, _ ->  }
                    .create()

                dial2.window!!.setBackgroundDrawableResource(R.drawable.popup_background)
                dial2.show()
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val dialogViewWrite = layoutInflater.inflate(R.layout.confirm_close, null)
        val dial2 = AlertDialog.Builder(this)
            .setTitle("Information")
            .setView(dialogViewWrite)
            .setPositiveButton("Yes") { _, _ ->
                finish()
            }
            .setNegativeButton("Return") { _, _ ->  }
            .create()

        dial2.window!!.setBackgroundDrawableResource(R.drawable.popup_background)
        dial2.show()
    }

    override fun onResume() {
        super.onResume()
        // The scan page started by snScan passes its result back through Helper_val.scannedDevice.
        // A non-empty value fills the serial field once and is then cleared, so a later resume
        // keeps what was typed since.
        if (Helper_val.scannedDevice != ""){
            sensorSn.setText(Helper_val.scannedDevice)
            Helper_val.scannedDevice = ""
        }
    }
}
