/*
 * Shows one ImageView in an overlay window from creation to destruction of the service, and
 * records that lifetime in a static flag that isServiceRunning reads. A tap reads MainActivity's
 * shared flash flag and asks a FlashlightProvider for the opposite state. Only on success does it
 * write the new state back and refresh MainActivity's screen. A failure leaves both unchanged.
 */
package com.peldeto.moderndiyah.services

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.ImageView
import app.callbacks.FlashCallback
import app.flashlight.FlashlightProvider
import com.peldeto.moderndiyah.R
import com.peldeto.moderndiyah.activities.MainActivity

/** Floating torch shortcut: one button over other apps that toggles the flashlight as the main switch does. */
class TorchHeadService : Service() {

    private lateinit var windowManager: WindowManager
    private lateinit var torchHead: ImageView

    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        running = true
        val flashlightProvider = FlashlightProvider(this)
        torchHead = ImageView(this)
        torchHead.setImageResource(R.drawable.torch_head)
        torchHead.setOnClickListener {
            // The target comes from MainActivity's flag rather than from the camera, so this
            // button and the main switch stay in step.
            val on = !MainActivity.isFlashOn()
            val callback = object : FlashCallback {
                override fun onSuccess() {
                    MainActivity.setFlashOn(on)
                    if (on) MainActivity.showFlashOnState() else MainActivity.showFlashOffState()
                }

                override fun onError() {}
            }
            if (on) flashlightProvider.turnOn(callback) else flashlightProvider.turnOff(callback)
        }
        // From Android O on, overlays must use TYPE_APPLICATION_OVERLAY, and earlier releases use
        // TYPE_PHONE.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) LayoutParams.TYPE_APPLICATION_OVERLAY else LayoutParams.TYPE_PHONE
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, type, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        params.gravity = Gravity.TOP or Gravity.START
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        windowManager.addView(torchHead, params)
    }

    override fun onDestroy() {
        windowManager.removeView(torchHead)
        running = false
        super.onDestroy()
    }

    companion object {
        private var running = false

        @JvmStatic
        fun isServiceRunning() = running
    }
}
