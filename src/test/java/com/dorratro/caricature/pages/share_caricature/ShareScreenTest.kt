/*
 * Walks from the home screen through a real EditImageActivity to the share screen and checks what
 * happens there. share grants storage and installs Gallery. It taps create, builds the editor from
 * the intent home started, optionally swaps in a blue 120×90 page, taps save and feeds the
 * editor's result back to home. An edited page lands on shareCaricatureFragment. From there a save
 * writes one 漫画快制-<digits>.png file and a Gallery row and returns home. A save into a blocked
 * folder stays put with a failure toast, and the back control reopens the editor on its last
 * output. An unedited page stays home.
 */
package com.dorratro.caricature.pages.share_caricature

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.Navigation
import app.Gallery
import app.waitFor
import com.dorratro.caricature.MainActivity
import com.dorratro.caricature.R
import com.xinlan.imageeditlibrary.editimage.EditImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareScreenTest {
    /**
     * Set only by share, so every helper that reads it needs share to have run first.
     */
    private lateinit var main: MainActivity

    /**
     * The id of the destination the nav host currently shows, used to tell the share screen from
     * home.
     */
    private fun destination() = Navigation.findNavController(main, R.id.fragment).currentDestination!!.id

    /**
     * Skips any other started activities until the editor's launch; first throws if none is
     * queued.
     */
    private fun nextEditor() = generateSequence { shadowOf(main).nextStartedActivityForResult }
        .first { it.intent.component?.className == EditImageActivity::class.java.name }

    /** From home through the page editor: an edited, saved page opens the share screen. */
    private fun share(edited: Boolean): Bitmap {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        Gallery.install()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.imageView).performClick()
        val request = nextEditor()
        val editor = Robolectric.buildActivity(EditImageActivity::class.java, request.intent).setup().get()
        // The page is not ready straight after setup, so this waits until getPageBitmap returns
        // one.
        waitFor("the page") { editor.getPageBitmap() != null }
        val page = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // With edited false the page is left as loaded, which the last test relies on to check
        // that home does not move on.
        if (edited) editor.changePageBitmap(page, true)
        editor.findViewById<View>(com.xinlan.imageeditlibrary.R.id.save_btn).performClick()
        // Hands the editor's result intent to home as the answer to the request home made.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        waitFor("the share screen") { true }
        return page
    }

    private fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_info).text.toString()

    @Test
    fun editedPageIsShownInTheCardAndSavedToTheGallery() {
        val page = share(edited = true)
        assertEquals(R.id.shareCaricatureFragment, destination())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.frameLayout).visibility)
        assertEquals(main.getString(R.string.share_title), main.findViewById<TextView>(R.id.textView).text)
        val start = main.findViewById<LinearLayout>(R.id.linearLayoutStart)
        waitFor("the page in the card") { start.childCount == 1 }
        val shown = ((start.getChildAt(0) as LinearLayout).getChildAt(0) as ImageView).drawable
        // Comparing intrinsic width ties the card image to the 120-pixel page passed in, not to
        // the page the editor started with.
        assertEquals(page.width, shown.intrinsicWidth)

        main.findViewById<View>(R.id.btnShareSave).performClick()
        waitFor("home") { destination() != R.id.shareCaricatureFragment }
        assertEquals(main.getString(R.string.save_success), toast())
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "漫画快制")
        // single requires exactly one file with the prefix, so a second saved copy would fail this
        // check.
        val saved = folder.listFiles()!!.single { it.name.startsWith("漫画快制-") }
        assertTrue(saved.name, Regex("漫画快制-\\d+\\.png").matches(saved.name))
        // The saved path must also appear as the _data column of the only Gallery row.
        assertEquals(saved.path, Gallery.rows.single().getAsString("_data"))
    }

    @Test
    fun failedSaveStaysAndBackReopensTheEditor() {
        share(edited = true)
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "漫画快制")
        // A plain file where the folder should be makes writing the picture into it fail.
        folder.deleteRecursively()
        folder.writeText("not a folder")
        main.findViewById<View>(R.id.btnShareSave).performClick()
        waitFor("the toast") { true }
        assertEquals(main.getString(R.string.save_failed), toast())
        assertEquals(R.id.shareCaricatureFragment, destination())

        // Leaving the share screen this way must start the editor again, opened on the file it
        // last wrote.
        main.findViewById<View>(R.id.linearLayout2).performClick()
        waitFor("home") { destination() != R.id.shareCaricatureFragment }
        val reopened = nextEditor()
        assertEquals(880, reopened.requestCode)
        assertEquals(EditImageActivity.getLastOutput(), reopened.intent.getStringExtra("file_path"))
    }

    @Test
    fun unchangedPageStaysHome() {
        share(edited = false)
        assertTrue(destination() != R.id.shareCaricatureFragment)
    }
}
