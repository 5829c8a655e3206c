package stubs

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start on the device stand-in (Robolectric): Android's way, the application class and
 * then the manifest's launcher activity, with the resource service stand-in running; what the
 * screen shows is saved to target/screen.png. Started by `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        ResourceService.start()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val screen = activity.window.decorView
        val shot = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(shot))
        File("target/screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${app.packageName} started: ${activity.javaClass.simpleName}, screen saved to target/screen.png")
    }
}
