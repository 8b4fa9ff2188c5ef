/*
 * Drives MainActivity, its listeners, FlashlightProvider and TorchHeadService under Robolectric,
 * with shadow camera, package manager, settings and window manager in place of hardware and
 * permissions. Each test starts with the camera permission granted, the flash feature present, one
 * camera "0" and the flash flag off. That flag is static on MainActivity and would otherwise carry
 * over from the previous test. Assertions read the activity's static views and the started
 * services, toasts and permission requests recorded by the shadows.
 */
package com.peldeto.moderndiyah.activities

import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager.*
import android.graphics.*
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.hardware.camera2.CameraManager
import android.os.Build
import android.provider.Settings
import android.view.*
import android.widget.*
import androidx.drawerlayout.widget.DrawerLayout
import app.callbacks.FlashCallback
import app.flashlight.FlashlightProvider
import com.google.android.material.navigation.NavigationView
import com.peldeto.moderndiyah.R
import com.peldeto.moderndiyah.services.TorchHeadService
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cameraManager = shadowOf(app.getSystemService(CameraManager::class.java))

    @Before
    fun setUp() {
        MainActivity.setFlashOn(false)
        shadowOf(app.packageManager).setSystemFeature(FEATURE_CAMERA_FLASH, true)
        shadowOf(app).grantPermissions(CAMERA)
        // Registering camera "0" gives the torch an id to switch. A test that needs a failure
        // removes it.
        cameraManager.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun tap() = MainActivity.btnSwitch.performClick()

    private fun menu(activity: MainActivity) = activity.findViewById<NavigationView>(R.id.nav_view).menu

    private fun shortcut(activity: MainActivity) = menu(activity).findItem(R.id.op_shortcut).actionView as Switch

    /**
     * runCatching turns a failed lookup, such as after removeCamera, into off instead of an error.
     */
    private fun torch() = runCatching { cameraManager.getTorchMode("0") }.getOrDefault(false)

    /**
     * Each call takes the next entry from the shadow's queue, so every check looks at a new start.
     * Null means nothing was started.
     */
    private fun started() = shadowOf(app).nextStartedService?.component?.className == TorchHeadService::class.java.name

    /**
     * Compares two lists so that one failure shows every mismatch: torch, flag, status text, text
     * colour, drawer-button tint, background and switch image. On means black on white with
     * switch_on, and off is the inverse.
     */
    private fun assertScreen(on: Boolean) = with(MainActivity) {
        val (fg, bg) = if (on) Color.BLACK to Color.WHITE else Color.WHITE to Color.BLACK
        val image = if (on) R.drawable.switch_on else R.drawable.switch_off
        assertEquals(listOf(on, on, if (on) "ON" else "OFF", fg, PorterDuffColorFilter(fg, PorterDuff.Mode.SRC_IN), bg, image),
            listOf(torch(), isFlashOn(), tvSwitchStatus.text, tvSwitchStatus.currentTextColor, btnDrawer.colorFilter,
                (mainView.background as ColorDrawable).color, shadowOf(btnSwitch.drawable).createdFromResId))
    }

    @Test
    fun mainSwitchTurnsTorchOnAndOff() {
        start()
        tap()
        assertScreen(true)
        tap()
        assertScreen(false)
    }

    @Test
    fun withoutCameraPermissionTheTapAsksForCameraAndWithoutFlashShowsTheError() {
        shadowOf(app).denyPermissions(CAMERA)
        val activity = start()
        tap()
        // 100 is the request code the activity uses for the camera permission.
        assertEquals(100, shadowOf(activity).lastRequestedPermission.requestCode)
        activity.onRequestPermissionsResult(100, arrayOf(CAMERA), intArrayOf(PERMISSION_DENIED))
        // An empty result array, as after an interrupted request, must be handled like a denial.
        activity.onRequestPermissionsResult(100, arrayOf(CAMERA), intArrayOf())
        assertFalse(torch() || MainActivity.isFlashOn())
        shadowOf(app).grantPermissions(CAMERA)
        activity.onRequestPermissionsResult(100, arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
        // With the flash feature reported missing, the torch is still expected to light through
        // camera "0", but an error toast is expected too.
        shadowOf(app.packageManager).setSystemFeature(FEATURE_CAMERA_FLASH, false)
        tap()
        assertTrue(torch() && MainActivity.isFlashOn() && ShadowToast.getTextOfLatestToast().startsWith("Error"))
    }

    @Test
    fun torchErrorShowsToastAndKeepsState() {
        // With no camera, turning on fails, so the failure path must show the fixed error text and
        // leave the flag off.
        cameraManager.removeCamera("0")
        start()
        tap()
        assertEquals("Error: Unable to turn on flash light.", ShadowToast.getTextOfLatestToast())
        assertFalse(MainActivity.isFlashOn())
    }

    @Test
    fun belowMarshmallowTheLegacyCameraPreviewsWithTorch() {
        // SDK_INT 22 sends FlashlightProvider down the legacy Camera path.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
        val results = mutableListOf<Boolean>()
        val callback = object : FlashCallback {
            override fun onSuccess() { results += true }
            override fun onError() { results += false }
        }
        val provider = FlashlightProvider(app)
        // Turning off before anything is open must still report success.
        provider.turnOff(callback)
        provider.turnOn(callback)
        val camera = ReflectionHelpers.getField<Camera>(provider, "camera")
        val lit = camera.parameters.flashMode == Camera.Parameters.FLASH_MODE_TORCH && shadowOf(camera).isPreviewing
        // A fresh provider's turnOff is expected to stop and release the camera that the first one
        // opened.
        FlashlightProvider(app).turnOff(callback)
        val off = !shadowOf(camera).isPreviewing && shadowOf(camera).isReleased
        // Five trues: the torch lit while previewing, the camera released afterwards, and success
        // for off, on and the second off.
        assertEquals(listOf(true, true, true, true, true), listOf(lit, off) + results)
    }

    @Test
    fun drawerOpensAndItsShortcutSwitchAndRowStartAndStopTheService() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = start()
        val drawerLayout = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        MainActivity.btnDrawer.performClick()
        repeat(20) { // Robolectric draws no frames: the slide is stepped as frames would.
            ShadowLooper.idleMainLooper(50, MILLISECONDS)
            drawerLayout.computeScroll()
        }
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START))
        // Setting isChecked fires CheckedChangeListener just as a user toggle would.
        shortcut(activity).isChecked = true
        assertTrue(started())
        shortcut(activity).isChecked = false
        assertEquals(TorchHeadService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // This goes through NavigationListener, which toggles the switch, so the row starts the
        // service again.
        menu(activity).performIdentifierAction(R.id.op_shortcut, 0)
        assertTrue(shortcut(activity).isChecked && started())
    }

    @Test
    fun withoutOverlayPermissionTheSwitchAsksSettingsAndFollowsTheResult() {
        val activity = start()
        shortcut(activity).isChecked = true
        val request = shadowOf(activity).nextStartedActivityForResult
        // Without overlay permission, the switch is set back to unchecked, and Settings opens for
        // this package with request code 111.
        assertEquals(listOf(false, 111, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, "package:com.peldeto.moderndiyah"),
            listOf(shortcut(activity).isChecked, request.requestCode, request.intent.action, request.intent.dataString))
        // Code 0 is RESULT_CANCELED. The same result later starts the service once overlays are
        // allowed, so the outcome follows canDrawOverlays and not the code.
        shadowOf(activity).receiveResult(request.intent, 0, null)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please on draw over other app permission"))
        assertFalse(started())
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(activity).receiveResult(request.intent, 0, null)
        assertTrue(shortcut(activity).isChecked && started())
    }

    @Test
    fun floatingTorchButtonTogglesTorchAndMainScreenFollowsAndTheDrawerSwitchMatchesIt() {
        // A running service is expected to make a new activity show the shortcut switch checked.
        val controller = Robolectric.buildService(TorchHeadService::class.java).create()
        assertTrue(shortcut(start()).isChecked)
        val windowManager = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        // The overlay is the only ImageView among the window manager's views.
        val torchHead = windowManager.views.single { it is ImageView }
        torchHead.performClick()
        assertScreen(true)
        torchHead.performClick()
        assertScreen(false)
        controller.destroy()
        // After destroy, the view is gone, the flag is cleared, and a new activity shows the
        // switch unchecked.
        assertFalse(torchHead in windowManager.views || TorchHeadService.isServiceRunning() || shortcut(start()).isChecked)
    }
}
