/*
 * Tests the home screen's create button under both storage-permission states. home builds and
 * settles MainActivity, and tapCreate clicks imageView and drains the main looper.
 * assertEditorOpened then checks the EditImageActivity launch: request code 880, an empty
 * file_path, and an extra_output under Pictures/漫画快制. With storage granted the tap opens the
 * editor at once. Without it, the activity first requests both permissions: a denial opens
 * nothing, and a grant on a second activity with a rationale due opens the editor.
 */
package com.dorratro.caricature.pages.home

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import com.dorratro.caricature.MainActivity
import com.dorratro.caricature.R
import com.xinlan.imageeditlibrary.editimage.EditImageActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomePermissionTest {
    /**
     * Kept in the order the activity must request them, since assertArrayEquals also compares
     * order.
     */
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    private fun home(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun tapCreate(activity: MainActivity) {
        activity.findViewById<View>(R.id.imageView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The editor started for result, passing over the permission dialogs the activity started. */
    private fun startedEditor(activity: MainActivity) = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        .firstOrNull { it.intent.component?.className == EditImageActivity::class.java.name }

    private fun assertEditorOpened(activity: MainActivity) {
        val started = startedEditor(activity)!!
        // The editor must come back under this request code for the home screen to handle its
        // result.
        assertEquals(880, started.requestCode)
        assertEquals("", started.intent.getStringExtra("file_path"))
        val output = started.intent.getStringExtra("extra_output")!!
        // The pattern allows any run of digits in the file name, so only the folder, the
        // caricature_item prefix and the .png suffix are fixed.
        assertTrue(output, Regex(".*/Pictures/漫画快制/caricature_item\\d+\\.png").matches(output))
    }

    @Test
    fun createWithStorageGrantedOpensTheEditor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
        val activity = home()
        tapCreate(activity)
        assertEditorOpened(activity)
    }

    @Test
    fun createWithoutStorageAsksFirst() {
        val activity = home()
        tapCreate(activity)
        val asked = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(storage, asked.requestedPermissions)
        // denied: nothing opens
        activity.onRequestPermissionsResult(asked.requestCode, storage, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        // Null here because generateSequence stops at the first null started activity, so
        // firstOrNull runs out without finding the editor.
        assertNull(startedEditor(activity))

        // a rationale due: the retry callback asks again, and granting opens the editor
        val second = home()
        shadowOf(second.packageManager).setShouldShowRequestPermissionRationale(storage[0], true)
        tapCreate(second)
        val again = shadowOf(second).lastRequestedPermission
        assertArrayEquals(storage, again.requestedPermissions)
        second.onRequestPermissionsResult(again.requestCode, storage, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEditorOpened(second)
    }
}
