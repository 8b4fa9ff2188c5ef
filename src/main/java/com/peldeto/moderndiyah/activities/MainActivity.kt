/*
 * Runs the flashlight screen: onCreate binds the views, loads two banner ads and wires the click,
 * drawer and switch listeners. toggleFlashlight checks for a flash unit and the camera permission
 * before asking FlashlightProvider to flip the torch. Success callbacks record the new state in
 * the companion and repaint the screen through static view references, which onCreate must assign
 * before any showFlash call. A second path gets the draw-over-apps permission and starts
 * TorchHeadService for the on-screen shortcut. Request codes 100 and 111 tie each permission
 * request to its result handler, which resumes the interrupted action.
 */
package com.peldeto.moderndiyah.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.callbacks.FlashCallback
import app.flashlight.FlashlightProvider
import app.listeners.CheckedChangeListener
import app.listeners.NavigationListener
import androidx.appcompat.app.AppCompatActivity
import com.peldeto.moderndiyah.R
import com.peldeto.moderndiyah.services.TorchHeadService
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView

class MainActivity : AppCompatActivity() {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var adViewHeader: AdView
    private lateinit var adViewFooter: AdView
    private lateinit var navigationView: NavigationView
    private lateinit var flashlightProvider: FlashlightProvider
    private lateinit var shortcutSwitch: Switch


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Initialize Ads
        MobileAds.initialize(this)
        // The provider is created before any listener can trigger toggleFlashlight.
        flashlightProvider = FlashlightProvider(this)

        // Drawer Layout
        drawerLayout = findViewById(R.id.drawer_layout)
        // These four views are stored in companion fields, so showFlashOnState and
        // showFlashOffState can repaint them without an activity instance; a later onCreate
        // overwrites them.
        btnDrawer = findViewById(R.id.btn_drawer)
        adViewHeader = findViewById(R.id.adview_header)

        // Main View
        mainView = findViewById(R.id.main_view)
        tvSwitchStatus = findViewById(R.id.tv_btn_status)
        btnSwitch = findViewById(R.id.btn_switch)

        adViewFooter = findViewById(R.id.adview_footer)
        navigationView = findViewById(R.id.nav_view)

        // Drawer
        val menu = navigationView.menu
        val menuItem = menu.findItem(R.id.op_shortcut)
        shortcutSwitch = menuItem.actionView as Switch
        // The switch is set to the service's running state before its listener is attached below,
        // so this initial value does not fire CheckedChangeListener.
        shortcutSwitch.isChecked = TorchHeadService.isServiceRunning()

        btnDrawer.setOnClickListener(ButtonClickListener(0, this))
        btnSwitch.setOnClickListener(ButtonClickListener(1, this))
        navigationView.setNavigationItemSelectedListener(NavigationListener(this))
        shortcutSwitch.setOnCheckedChangeListener(CheckedChangeListener(this))

        // One request object serves both banners.
        val adRequest = AdRequest.Builder().build()
        adViewHeader.loadAd(adRequest)
        adViewFooter.loadAd(adRequest)
    }

    private fun toggleFlashlight() {
        // Checks run in order: without a flash unit only a toast shows; without camera permission
        // the request is made and toggling waits for onRequestPermissionsResult; otherwise the
        // stored flag picks turnOff or turnOn.
        when {
            // if device has no flash show the error; if permission is not granted then request for permission
            packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH).not() -> Toast.makeText(this, "Error: Unable to turn on flash light.", Toast.LENGTH_LONG).show()
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED -> {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 100)
            }
            isFlashOn() -> {
                flashlightProvider.turnOff(object : FlashCallback {
                    override fun onSuccess() {
                        // The flag and screen change only after the provider reports success, so a
                        // failed call leaves both as they were.
                        setFlashOn(false)
                        showFlashOffState()
                    }

                    override fun onError() {
                        Toast.makeText(this@MainActivity, "Error: Unable to turn off flash light.", Toast.LENGTH_LONG).show()
                    }
                })
            }
            else -> {
                flashlightProvider.turnOn(object : FlashCallback {
                    override fun onSuccess() {
                        setFlashOn(true)
                        showFlashOnState()
                    }

                    override fun onError() {
                        Toast.makeText(this@MainActivity, "Error: Unable to turn on flash light.", Toast.LENGTH_LONG).show()
                    }
                })
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // A grant re-runs toggleFlashlight, so the tap that triggered the request still flips
            // the torch; a denial or empty result ends silently.
            100 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toggleFlashlight()
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }


    private fun requestOverlayPermission() {
        // canDrawOverlays exists only from API 23, hence the version check; earlier releases start
        // the service straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // If permission is not granted, request it
                shortcutSwitch.isChecked = false
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                startActivityForResult(intent, 111)
            } else {
                shortcutSwitch.isChecked = true
                startService(Intent(this, TorchHeadService::class.java))
            }
        } else {
            shortcutSwitch.isChecked = true
            startService(Intent(this, TorchHeadService::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            111 -> {
                // resultCode is ignored; only a fresh canDrawOverlays check decides whether the
                // service starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                    shortcutSwitch.isChecked = true
                    startService(Intent(this, TorchHeadService::class.java))
                } else {
                    //Permission is not available
                    Toast.makeText(this, "Please on draw over other app permission in order to create shortcut on screen.", Toast.LENGTH_LONG).show()
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    companion object {
        /**
         * Kept in the companion, so the on/off flag outlives the activity instance and is shared
         * with any class that reads isFlashOn.
         */
        private var flashOn: Boolean = false
        lateinit var btnDrawer: ImageView
        lateinit var tvSwitchStatus: TextView
        lateinit var btnSwitch: ImageView
        lateinit var mainView: ConstraintLayout

        fun isFlashOn(): Boolean {
            return flashOn
        }

        fun setFlashOn(flashOn: Boolean) {
            this.flashOn = flashOn
        }

        fun showFlashOnState() {
            // The on-state gives black foreground on a white background.
            btnDrawer.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
            tvSwitchStatus.text = "ON"
            tvSwitchStatus.setTextColor(Color.BLACK)
            btnSwitch.setImageResource(R.drawable.switch_on)
            mainView.setBackgroundColor(Color.WHITE)

        }

        fun showFlashOffState() {
            // Mirror of showFlashOnState: white foreground on a black background.
            btnDrawer.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            tvSwitchStatus.text = "OFF"
            tvSwitchStatus.setTextColor(Color.WHITE)
            btnSwitch.setImageResource(R.drawable.switch_off)
            mainView.setBackgroundColor(Color.BLACK)
        }

        /**
         * These static entry points let the listener classes reach the private toggleFlashlight
         * and requestOverlayPermission of a given activity.
         */
        @JvmStatic
        fun toggleFlashlightFromClick(activity: MainActivity) {
            activity.toggleFlashlight()
        }

        @JvmStatic
        fun requestOverlayFromClick(activity: MainActivity) {
            activity.requestOverlayPermission()
        }
    }
}
