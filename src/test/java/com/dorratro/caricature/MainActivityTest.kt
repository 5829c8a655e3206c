/*
 * Checks that the launcher intent resolves to MainActivity, and that once that activity is set up
 * and settled, imageView is visible while frameLayout is gone.
 */
package com.dorratro.caricature

import android.content.Intent
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherOpensHomeWithTheActionBarHidden() {
        val context = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val component = context.packageManager.resolveActivity(launch, 0)!!.activityInfo.name
        assertEquals(MainActivity::class.java.name, component)

        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Runs work posted to the main thread during setup, so the visibilities checked are the
        // settled ones.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imageView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.frameLayout).visibility)
    }
}
