/*
 * Turns the device torch on or off and reports each outcome through a FlashCallback. From API 23
 * it sets torch mode on the first camera id through the CameraManager service. On older releases
 * it opens the legacy Camera in torch flash mode and keeps it, shared by all instances, until
 * turnOff releases it.
 */
package app.flashlight

import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.os.Build
import android.util.Log
import app.callbacks.FlashCallback

class FlashlightProvider(private val context: Context) {
    private var cameraManager: CameraManager? = null
    private val tag: String = FlashlightProvider::class.java.simpleName

    fun turnOn(callback: FlashCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                if (cameraManager == null) return
                // Takes the first id the system lists; an empty list throws, and the catch turns
                // that into onError.
                val cameraId = cameraManager?.cameraIdList?.get(0) ?: throw NullPointerException()
                cameraManager?.setTorchMode(cameraId, true)
                callback.onSuccess()
            } catch (e: Exception) {
                Log.e(tag, e.toString())
                callback.onError()
            }
        } else {
            try {
                camera = Camera.open()
                val parameters = camera?.parameters
                parameters?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                camera?.parameters = parameters
                camera?.startPreview()
                callback.onSuccess()
            } catch (e: Exception) {
                // Releases and clears a half-opened Camera so a later turnOff or turnOn does not
                // act on it.
                camera?.release()
                camera = null
                callback.onError()
            }
        }
    }

    fun turnOff(callback: FlashCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                if (cameraManager == null) return
                val cameraId = cameraManager?.cameraIdList?.get(0) ?: throw NullPointerException()
                cameraManager?.setTorchMode(cameraId, false)
                callback.onSuccess()
            } catch (e: CameraAccessException) {
                e.printStackTrace()
                callback.onError()
            }
        } else {
            try {
                // If no Camera is held, the safe calls do nothing and onSuccess still fires.
                camera?.stopPreview()
                camera?.release()
                camera = null
                callback.onSuccess()
            } catch (e: Exception) {
                callback.onError()
            }

        }
    }

    companion object {
        /**
         * Held in the companion so the Camera opened by turnOn stays reachable from any instance's
         * turnOff.
         */
        private var camera: Camera? = null
    }
}
