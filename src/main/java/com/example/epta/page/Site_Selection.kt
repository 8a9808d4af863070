package com.example.epta.page

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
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
import com.example.epta.helper.Helper_val.Companion.cabinetClass
import com.example.epta.helper.Helper_val.Companion.extenderClass
import com.example.epta.helper.Helper_val.Companion.pairingClass
import com.example.epta.helper.Helper_val.Companion.sensorClass
import com.example.epta.helper.mqttHelper
import com.google.gson.Gson
import com.google.gson.JsonArray
import kotlin.math.abs

@Suppress("DEPRECATION")
class Site_Selection: AppCompatActivity() {

    //stocke la position selectionné dans le menu
    private var positionSite = 0

    //ajout le bon menu en fonction du type d'opération selectionné

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // If the operation is neither value, no menu is inflated, but returning true still shows
        // the empty toolbar menu.
        if (Helper_val.operationSelected == "sensor") {
            menuInflater.inflate(R.menu.app_menu_sensor, menu)

        } else if (Helper_val.operationSelected == "network") {
            menuInflater.inflate(R.menu.app_menu_network, menu)

        }
        return true
    }

    //definit selector des options du menu selon l'opération choisie initialement
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (Helper_val.operationSelected == "sensor") {
            when (item.itemId) {
                R.id.Login -> {
                    val mainIntent = Intent(this, Login::class.java)
                    this.startActivity(mainIntent)
                    finish()
                    true
                }

                R.id.Select_Operation -> {
                    val mainIntent = Intent(this, Select_Operation::class.java)
                    this.startActivity(mainIntent)
                    finish()
                    true
                }

                // Restarting this same page runs onCreate again, which resets the site number and
                // the add, pair and delete flags.
                R.id.Select_Site -> {
                    val mainIntent = Intent(this, Site_Selection::class.java)
                    this.startActivity(mainIntent)
                    finish()
                    true
                }

                R.id.Cabinet_Park -> {
                    // These pages need a site name first; the check is on the name, not on the
                    // site number.
                    if (Helper_val.siteSelected != "") {
                        val mainIntent = Intent(this, Cabinet_Park::class.java)
                        this.startActivity(mainIntent)
                        finish()
                    } else {
                        Toast.makeText(
                            this,
                            "Please, first select a site",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    true
                }

                else -> super.onOptionsItemSelected(item)
            }
        } else {
            when (item.itemId) {
                R.id.Login -> {
                    val mainIntent = Intent(this, Login::class.java)
                    this.startActivity(mainIntent)
                    finish()
                    true
                }

                R.id.Select_Operation -> {
                    val mainIntent = Intent(this, Select_Operation::class.java)
                    this.startActivity(mainIntent)
                    finish()
                    true
                }

                R.id.Select_Site -> {
                    val mainIntent = Intent(this, Site_Selection::class.java)
                    this.startActivity(mainIntent)
                    finish()
                    true
                }

                R.id.Ref_Extender -> {
                    if (Helper_val.siteSelected != "") {
                        val mainIntent = Intent(this, Ref_Extender::class.java)
                        this.startActivity(mainIntent)
                        finish()
                    } else {
                        Toast.makeText(
                            this,
                            "Please, first select a site",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    true
                }

                R.id.Pairing -> {
                    if (Helper_val.siteSelected != "") {
                        val mainIntent = Intent(this, Pairing::class.java)
                        this.startActivity(mainIntent)
                        finish()
                    } else {
                        Toast.makeText(
                            this,
                            "Please, first select a site",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    true
                }

                else -> super.onOptionsItemSelected(item)
            }
        }
    }

    //création de la page
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.site_selection)

        //remet à 0 la variable qu'on utilise pour sauver le numéro du site choisie
        Helper_val.siteNumber = 0

        // Entering this page clears the add, pair and delete flags, so the next page starts from a
        // clean state.
        Helper_val.add = false
        Helper_val.pair = false
        Helper_val.del = false

        //création de la barre du menu
        val toolbar = findViewById<Toolbar>(R.id.menuApp)
        setSupportActionBar(toolbar)
        //insertion de l'image
        toolbar.overflowIcon = ContextCompat.getDrawable(this, R.drawable.menu)

        //setup du system de détection de déplacement sur l'écran
        val gestureDetector = GestureDetector(this, SwipeGestureListener())

        //recoit la vue de la page entière
        val rootView = findViewById<View>(R.id.main_page)
        // Returning true takes every touch, including ACTION_DOWN. The detector needs the whole
        // gesture to recognise a fling.
        rootView.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            true
        }


        //gestion coupe barre système
        //permet à la view de se dessiner sur la WindowsBar
        WindowCompat.setDecorFitsSystemWindows(window, false)
        //défini le threatment sur la vue des inserts de la bar pour la changer en background d'image custom
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(view.paddingLeft, systemBars.top, view.paddingRight, systemBars.bottom)
            insets
        }
        //definit que les couleur des barres sera controllé par volontée de l'application et non automatiquement
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        //definis que les couleurs des items de la barre seront ceux de l'application
        val windowInsetsController = WindowCompat.getInsetsController(window, rootView)
        windowInsetsController.isAppearanceLightStatusBars = true
        windowInsetsController.isAppearanceLightNavigationBars = true

        window.statusBarColor = ContextCompat.getColor(this, R.color.color_ineo_1)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.color_ineo_1)

        //Création du menu avec tools
        //recoit la liste des items du menuDeroulant
        val menuItems = resources.getStringArray(R.array.options_menu_site)
        //insere les données dans l'adapter
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, menuItems)
        //associe l'adapter à la recherche contenant le menu déroulant
        val search = findViewById<AutoCompleteTextView>(R.id.menu_deroulant)
        search.setAdapter(adapter)
        // A site chosen before keeps its number until another is picked.
        positionSite = menuItems.indexOf(Helper_val.siteSelected) + 1

        //empèche le clavier de s'activer au clic de l'autocompleteTextView
        search.showSoftInputOnFocus = false

        //active l'affichage du dropdown dès qu'on clique à l'intérieur du champ
        search.setOnFocusChangeListener { _, hasFocus -> if (hasFocus && !search.isPopupShowing) search.post { search.showDropDown()} }

        search.setOnClickListener {
            if (!search.isPopupShowing) {
                search.showDropDown()
            }
        }

        //enregistre une listener qui sera activé lorsque l'utilisateur choisira une des valeur parmis celle du menu
        search.setOnItemClickListener { parent, _, position, _ ->
            positionSite = position + 1
            val siteChosen = parent.getItemAtPosition(position).toString()
            Helper_val.siteSelected = siteChosen
        }

        // nextPage
        //est utilisé pour envoyer un message via MQTT pour valider l'utilisation du site qui vient d'être selectionné
        val validate = findViewById<Button>(R.id.validateBtn)
        validate.setOnClickListener {
            //test si on a déjà selectionné un site
            if (Helper_val.siteSelected != "") {
                //création/récupération de l'objet mqttHelper
                val mqttHelper = mqttHelper()
                //copie le numéro du site en concordance avec la liste pour le Stocker
                Helper_val.siteNumber = positionSite
                // The site number is sent as plain text on "android/site". The reply comes back on
                // "android/site/rep" and reaches the Helper.mqttRepSite observer below, which
                // moves to the next page.
                mqttHelper.send(positionSite.toString(), "android/site", "android/site/rep")
            } else {
                Toast.makeText(
                    this,
                    "Please, first select a site",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        //récupère les données de retour et les traite possiblement
        val siteRep = Helper.mqttRepSite
        siteRep.observe(this) { mqttRep ->
            Log.w("REP", mqttRep.toString())
            try {
                // Utilisation de Gson pour convertir mqttRep (String JSON) en tableau de tableaux d'objets
                val gson = Gson()
                // Parser la chaîne JSON en JsonArray
                val jsonMain = gson.fromJson(mqttRep, JsonArray::class.java)

                // cabinets
                val cabinets = gson.fromJson(jsonMain[0], Array<cabinetClass>::class.java).toList()

                // sensors
                val sensors = gson.fromJson(jsonMain[1], Array<sensorClass>::class.java).toList()

                // extenders
                val extenders = gson.fromJson(jsonMain[2], Array<extenderClass>::class.java).toList()

                // pairings
                val pairings = gson.fromJson(jsonMain[3], Array<pairingClass>::class.java).toList()

                // Exemple de log des cabinets
                Log.w("CABINET", "${cabinets.joinToString { "${it.cabinet_sn} - ${it.label} - ${it.type}" }}")
                Log.w("SENSOR", "${sensors.joinToString { "${it.sensor_sn} - ${it.label} - ${it.type} - ${it.cabinet}" }}")
                Log.w("EXTENDER", "${extenders.joinToString { "${it.extender_sn} - ${it.label} - ${it.type}" }}")
                Log.w("PAIRING", "${pairings.joinToString { "${it.extender_id} - ${it.sensor_id}" }}")

                //traitement des données
                for (i in cabinets) {
                    // The shared lists are filled only after all four arrays have parsed, so a
                    // failed reply adds nothing. The lists are appended to, not replaced; onResume
                    // empties them.
                    Helper_val.cabinet_site.add(i)
                }
                for (i in sensors) {
                    Helper_val.sensors_site.add(i)
                }
                for (i in extenders) {
                    Helper_val.extenders_site.add(i)
                }
                for (i in pairings) {
                    Helper_val.pairings_site.add(i)
                }

                //dirige vers la page correspondant à l'opération choisie
                var mainIntent: Intent? = null
                if (Helper_val.operationSelected == "sensor") {
                    mainIntent = Intent(this, Cabinet_Park::class.java)
                } else if (Helper_val.operationSelected == "network") {
                    mainIntent = Intent(this, Ref_Extender::class.java)
                }

                this.startActivity(mainIntent)
                finish()
            } catch (e: Exception) {
                Log.e("REP", "Erreur parsing JSON: ${e.message}")
            }
        }


        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed(){
                    val dialogViewWrite = layoutInflater.inflate(R.layout.confirm_close, null)

                    val builder = AlertDialog.Builder(this@Site_Selection)
                        .setTitle("Information")
                        .setView(dialogViewWrite)

                    val dial = builder
                        .setPositiveButton("Yes") { _, _ ->
                            finish()
                        }
                        .setNegativeButton("Return") { _, _ ->
                            /* Action à effectuer si l'utilisateur clique sur "Return" */
                        }
                        .create()
                    // The background is set on the created dialog's window before show so the
                    // popup drawable is used when it first appears.
                    dial.window!!.setBackgroundDrawableResource(R.drawable.popup_background)
                    dial.show()
                }
            })
    }


    override fun onBackPressed() {
        val dialogViewWrite = layoutInflater.inflate(R.layout.confirm_close, null)

        val dial = AlertDialog.Builder(this)
            .setTitle("Information")
            .setView(dialogViewWrite)
            .setPositiveButton("Yes") { _, _ ->
                finish()
            }
            .setNegativeButton("Return") { _, _ ->
                /* Action à effectuer si l'utilisateur clique sur "Return" */
            }
            .create()
        dial.window!!.setBackgroundDrawableResource(R.drawable.popup_background)
        dial.show()
    }

override fun onResume() {
    super.onResume()

    //réinitalise les listes
    Helper_val.cabinet_site = mutableListOf<cabinetClass>()
    Helper_val.sensors_site = mutableListOf<sensorClass>()
    Helper_val.extenders_site = mutableListOf<extenderClass>()
    Helper_val.pairings_site = mutableListOf<pairingClass>()
}

    //système de détection du déplacement dans l'écran
    private inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // A missing start event counts as starting from 0. A fling is only treated as a swipe
            // when it is more horizontal than vertical. For example, dx = -200 and dy = 50 is a
            // left swipe, and any mostly vertical fling is ignored.
            val diffX = e2.x - (e1?.x ?: 0f)
            val diffY = e2.y - (e1?.y ?: 0f)

            if (abs(diffX) > abs(diffY)) {
                if (diffX > 0) {
                    onSwipeRight()  // Balayage vers la droite
                } else {
                    onSwipeLeft()  // Balayage vers la gauche
                }
            }
            return true
        }
    }
    //définit la destination en shiftant vers la droite
    private fun onSwipeRight() {
        val mainIntent = Intent(this, Select_Operation::class.java)
        this.startActivity(mainIntent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
    //définit la destination en shiftant vers la gauche
    private fun onSwipeLeft() {
        // Only the chosen site name is checked here, so swiping can move on without the site
        // having been validated over MQTT.
        if (Helper_val.siteSelected != "") {
            var mainIntent: Intent? = null
            if (Helper_val.operationSelected == "sensor") {
                mainIntent = Intent(this, Cabinet_Park::class.java)
            } else if (Helper_val.operationSelected == "network") {
                mainIntent = Intent(this, Ref_Extender::class.java)
            }
            this.startActivity(mainIntent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            finish()

        } else {
            Toast.makeText(
                this,
                "Please, first select a site",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
