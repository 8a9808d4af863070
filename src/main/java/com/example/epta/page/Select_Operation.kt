package com.example.epta.page

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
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

/**
 * Deprecated window bar color setters and onBackPressed are used below, so deprecation warnings
 * are silenced for the class.
 */
@Suppress("DEPRECATION")
class Select_Operation: AppCompatActivity() {

    //ajoute les options du menu de barre verticale
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.app_menu, menu)
        return true
    }

    //définit la destination de l'item choisie dans le menu
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            //pour se diriger vers l'activité de la page de "Login"
            R.id.Login -> {
                val mainIntent = Intent(this, Login::class.java)
                this.startActivity(mainIntent)
                // The page is finished so that back from Login does not come back here.
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_operation)

        //remet à 0 la variable qu'on utilise pour sauver le retour mqtt du "Update"
        Helper.mqttReceivedUpdate("")
        //remet à 0 la variable qu'on utilise pour sauver le numéro du site choisie
        Helper_val.siteNumber = 0

        //création de la page et du menu
        val toolbar = findViewById<Toolbar>(R.id.menuApp)
        setSupportActionBar(toolbar)
        //dessine en overlay l'image si possible
        toolbar.overflowIcon = ContextCompat.getDrawable(this, R.drawable.menu)

        //recoit la vue de la page entière
        val rootView = findViewById<View>(R.id.main_page)

        //gestion coupe barre système
        //permet à la view de se dessiner sur la WindowsBar
        WindowCompat.setDecorFitsSystemWindows(window, false)
        //défini le threatment sur la vue des inserts de la bar pour la changer en background d'image custom
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Because the decor no longer fits the system windows, the top and bottom padding take
            // the bar heights; side padding is kept unchanged.
            view.setPadding(view.paddingLeft, systemBars.top, view.paddingRight, systemBars.bottom)
            insets
        }
        //definit que les couleur des barres sera controllé par volontée de l'application et non automatiquement
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        //definis que les couleurs des items de la barre seront ceux de l'application
        val windowInsetsController = WindowCompat.getInsetsController(window, rootView)
        // Light appearance makes the bar icons dark, which only reads well if the bar color below
        // is light.
        windowInsetsController.isAppearanceLightStatusBars = true
        windowInsetsController.isAppearanceLightNavigationBars = true

        window.statusBarColor = ContextCompat.getColor(this, R.color.color_ineo_1)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.color_ineo_1)

        val leftButtonSensor = findViewById<Button>(R.id.sensorInstall)
        leftButtonSensor.setOnClickListener {
            // Site_Selection compares this value to exactly "sensor" or "network" to choose its
            // menu and its next page, so the strings must match.
            Helper_val.operationSelected = "sensor"
            val mainIntent = Intent(this, Site_Selection::class.java)
            this.startActivity(mainIntent)
            // Finishing here keeps this page off the back stack, so back from the site page does
            // not return to it.
            finish()

        }

        val rightButtonNetwork = findViewById<Button>(R.id.networkInstall)
        rightButtonNetwork.setOnClickListener {
            Helper_val.operationSelected = "network"
            val mainIntent = Intent(this, Site_Selection::class.java)
            this.startActivity(mainIntent)
            finish()

        }

        // The callback is enabled from the start, so a back press only finishes this page.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed(){
                finish()
            }
        })
    }

    override fun onBackPressed() {
        // The AndroidX super call forwards the press to onBackPressedDispatcher, which runs the
        // callback registered in onCreate.
        super.onBackPressed()
        finish()
    }
}
