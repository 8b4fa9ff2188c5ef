/*
 * Runs MainActivity through its full setup under Robolectric, then draws its decor view at its
 * laid-out size. Native graphics mode makes the Canvas produce real pixels.
 */
package com.peldeto.moderndiyah

import android.graphics.*
import com.peldeto.moderndiyah.activities.MainActivity
import java.io.FileOutputStream
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.GraphicsMode

/** The start, which plain `mvn test` leaves out: prints the status, draws target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val window = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        // The path is relative to the working directory, so the target folder must exist. Quality
        // 100 is ignored because PNG is lossless.
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(MainActivity.tvSwitchStatus.text)
    }
}
