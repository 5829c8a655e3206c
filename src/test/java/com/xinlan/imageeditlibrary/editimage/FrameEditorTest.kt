/*
 * Exercises MirrorEditImageActivity, the editor for a single frame of a page. openCircleFrame
 * opens the page editor, picks template row 2, selects the circle and taps its design icon. It
 * then checks the started intent and builds the frame editor from it. Pictures reach the frame
 * through the drawer's album button (request 111, resolved through Gallery rows) or its camera
 * button (request 112, written to imageUri). The tests cover fitting, drag, pinch, undo and redo,
 * the saved PNG and its return to the page, and saving or leaving with no picture or unsaved
 * changes.
 */
package com.xinlan.imageeditlibrary.editimage

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.Gallery
import app.drag
import app.openEditor
import app.tapRow
import app.waitFor
import com.xinlan.imageeditlibrary.R
import com.xinlan.imageeditlibrary.editimage.view.SelectImageBottomDrawer
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.MirrorImageViewTouchBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FrameEditorTest {
    /**
     * Writes a 200×100 PNG of one solid colour to a temp file, so any pixel read back shows which
     * picture was loaded.
     */
    private fun picture(color: Int): File {
        val file = File.createTempFile("picture", ".png")
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** The page editor with template 3 (a circle over a rectangle) and the circle's edit icon tapped. */
    private fun openCircleFrame(): Pair<EditImageActivity, MirrorEditImageActivity> {
        val editor = openEditor()
        editor.findViewById<View>(R.id.btn_mirror_template).performClick()
        // Row index 2 is the third template, the one the doc comment above calls template 3.
        tapRow(editor.getTemplateFragment()!!.view as RecyclerView, 2)
        waitFor("the template") { editor.getMirrorView()!!.bank.size == 2 }
        val mirror = editor.getMirrorView()!!
        val circle = mirror.bank.values.first()
        // The first zero-length drag on the circle's centre selects it so its icons take taps; the
        // second taps its design icon, which starts the frame editor.
        drag(mirror, circle.bounds!!.centerX(), circle.bounds!!.centerY(), 0f, 0f)
        drag(mirror, circle.designRect!!.centerX(), circle.designRect!!.centerY(), 0f, 0f)
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(MirrorEditImageActivity::class.java.name, started.intent.component!!.className)
        // The request code must equal the circle's key in bank, the same key the page editor later
        // receives the result under.
        assertEquals(mirror.bank.entries.first { it.value === circle }.key, started.requestCode)
        // Asked for with default true, so only an explicit false extra passes.
        assertFalse(started.intent.getBooleanExtra("isChooseImage", true))
        val frameEditor = Robolectric.buildActivity(MirrorEditImageActivity::class.java, started.intent).setup().get()
        waitFor("the frame editor") { true }
        return editor to frameEditor
    }

    /**
     * Renders the window's decor view into a new bitmap at its laid-out size.
     */
    private fun screen(activity: Activity): Bitmap {
        val root = activity.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        return shot
    }

    /**
     * Child 0 of the drawer is the camera button and child 1 the album button, as the tests below
     * use them.
     */
    private fun MirrorEditImageActivity.drawer(): SelectImageBottomDrawer {
        findViewById<View>(R.id.change_image_btn).performClick()
        waitFor("the drawer") { true }
        return findViewById(R.id.bottomDrawer)
    }

    /** Picks the picture from the album through the drawer. */
    private fun MirrorEditImageActivity.pickFromAlbum(file: File) {
        Gallery.install()
        // With this one row the media/1 URI picked below finds a _data path to decode; media/9
        // against an empty store finds none.
        Gallery.rows.add(ContentValues().apply { put("_data", file.path) })
        (drawer().getChildAt(1) as Button).performClick()
        val pick = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(111, pick.requestCode)
        // Kept so the wait needs a new bitmap object, since a second pick replaces a picture
        // already shown.
        val before = currentBitmap
        shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/1")))
        waitFor("the picture") { currentBitmap !== before }
    }

    private fun MirrorEditImageActivity.picture(): ImageView = findViewById(R.id.main_image)

    @Test
    fun albumPictureFillsTheFrameFitted() {
        val frameEditor = openCircleFrame().second
        assertFalse(frameEditor.chooseImage)
        // a pick the media store has no row for changes nothing
        Gallery.install()
        (frameEditor.drawer().getChildAt(1) as Button).performClick()
        val pick = shadowOf(frameEditor).nextStartedActivityForResult
        shadowOf(frameEditor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/9")))
        assertNull(frameEditor.currentBitmap)
        assertFalse(frameEditor.chooseImage)

        frameEditor.pickFromAlbum(picture(Color.BLUE))
        assertEquals(Color.BLUE, frameEditor.currentBitmap!!.getPixel(0, 0))
        val view = frameEditor.picture()
        val values = FloatArray(9).also { view.imageMatrix.getValues(it) }
        // The scale must be the smaller of the two view-to-picture ratios so the whole 200×100
        // picture fits; for example, a 400×400 view gives min(2, 4) = 2.
        assertEquals(minOf(view.width / 200f, view.height / 100f), values[0], 0.01f)
        assertTrue(frameEditor.chooseImage)
    }

    @Test
    fun cameraPhotoFillsTheFrame() {
        val frameEditor = openCircleFrame().second
        var crash: Throwable? = null
        // Catches an exception thrown on any thread, so one raised by the failed shot below is
        // seen by the final assertNull.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        // a shot that left no photo changes nothing
        (frameEditor.drawer().getChildAt(0) as Button).performClick()
        val empty = shadowOf(frameEditor).nextStartedActivityForResult
        // Deleting the file at imageUri leaves the capture result with no photo to read, and that
        // result must change nothing.
        File(frameEditor.imageUri!!.path!!).delete()
        shadowOf(frameEditor).receiveResult(empty.intent, Activity.RESULT_OK, null)

        (frameEditor.drawer().getChildAt(0) as Button).performClick()
        val capture = shadowOf(frameEditor).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        assertEquals(112, capture.requestCode)
        // The capture intent must name imageUri as EXTRA_OUTPUT, the file the photo is read back
        // from.
        assertEquals(frameEditor.imageUri, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
        // The red picture is put at that path before the result arrives, where a camera would
        // leave it.
        picture(Color.RED).copyTo(File(frameEditor.imageUri!!.path!!), overwrite = true)
        shadowOf(frameEditor).receiveResult(capture.intent, Activity.RESULT_OK, null)
        waitFor("the photo") { frameEditor.currentBitmap != null }
        assertEquals(Color.RED, frameEditor.currentBitmap!!.getPixel(0, 0))
        assertNull(crash)
    }

    @Test
    fun dragPinchUndoAndRedo() {
        val frameEditor = openCircleFrame().second
        frameEditor.pickFromAlbum(picture(Color.BLUE))
        // Kept by identity so undo can be shown to restore this exact bitmap object.
        val blue = frameEditor.currentBitmap
        frameEditor.pickFromAlbum(picture(Color.GREEN))
        val view = frameEditor.picture() as MirrorImageViewTouchBase
        // A 30×20 drag from (100,100) must show up in suppMatrix's translation entries 2 and 5,
        // within half a pixel.
        drag(view, 100f, 100f, 30f, 20f)
        val moved = FloatArray(9).also { view.suppMatrix.getValues(it) }
        assertEquals(30f, moved[2], 0.5f)
        assertEquals(20f, moved[5], 0.5f)
        pinch(view)
        // The pinch spreads the fingers from 100 to 300 px apart, so the scale entry must rise
        // above 1.1.
        assertTrue(FloatArray(9).also { view.suppMatrix.getValues(it) }[0] > 1.1f)

        // Undo steps back past the green pick to the blue bitmap; redo brings the green one back.
        frameEditor.findViewById<View>(R.id.uodo_btn).performClick()
        assertTrue(frameEditor.currentBitmap === blue)
        frameEditor.findViewById<View>(R.id.redo_btn).performClick()
        assertEquals(Color.GREEN, frameEditor.currentBitmap!!.getPixel(0, 0))
    }

    /**
     * A two-finger gesture centred on (160,150): one pointer down, then a second 100 px apart,
     * five moves that each widen the gap by 40 px to 300 px, then both pointers up. The pointer
     * index is packed into the action with ACTION_POINTER_INDEX_SHIFT so the view knows which
     * finger changed.
     */
    private fun pinch(view: View) {
        val time = SystemClock.uptimeMillis()
        val ids = arrayOf(MotionEvent.PointerProperties().apply { id = 0 }, MotionEvent.PointerProperties().apply { id = 1 })
        fun event(t: Long, action: Int, count: Int, spread: Float): MotionEvent {
            val points = arrayOf(MotionEvent.PointerCoords().apply { x = 160f - spread; y = 150f },
                MotionEvent.PointerCoords().apply { x = 160f + spread; y = 150f })
            // Each event shares the gesture's down time and both pointer records; count decides
            // how many of them the event carries.
            return MotionEvent.obtain(time, time + t, action, count, ids, points, 0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        view.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 1, 50f))
        view.dispatchTouchEvent(event(10, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 50f))
        for (step in 1..5) view.dispatchTouchEvent(event(10L + step * 20, MotionEvent.ACTION_MOVE, 2, 50f + step * 20))
        view.dispatchTouchEvent(event(200, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 150f))
        view.dispatchTouchEvent(event(220, MotionEvent.ACTION_UP, 1, 150f))
    }

    @Test
    fun savedPictureFillsTheFrameOnThePage() {
        val (editor, frameEditor) = openCircleFrame()
        val mirror = editor.getMirrorView()!!
        val circle = mirror.bank.values.last()
        val bounds = RectF(circle.bounds)
        frameEditor.pickFromAlbum(picture(Color.BLUE))
        screen(frameEditor)
        frameEditor.findViewById<View>(R.id.save_btn).performClick()
        // Save finishes the activity once done, so isFinishing marks the point where the result
        // intent can be read.
        waitFor("the save") { frameEditor.isFinishing }
        val result = shadowOf(frameEditor).resultIntent
        assertTrue(result.getBooleanExtra("image_is_edit", false))
        val saved = BitmapFactory.decodeFile(result.getStringExtra("extra_output"))
        assertEquals(Color.BLUE, saved.getPixel(saved.width / 2, saved.height / 2))
        // The centre must be the blue picture and a corner pixel fully transparent, so the saved
        // PNG is cut to the frame's shape rather than kept rectangular.
        assertEquals(0, Color.alpha(saved.getPixel(2, 2)))

        // Feeding the result back must mark the frame as holding a picture without moving or
        // resizing it.
        shadowOf(editor).receiveResult(frameEditor.intent, Activity.RESULT_OK, result)
        assertTrue(circle.isMirror())
        assertEquals(bounds, circle.bounds)
        editor.findViewById<View>(R.id.apply).performClick()
        waitFor("the page") { mirror.bank.isEmpty() }
        // Apply draws the frames into the page and empties bank; the frame's old centre must then
        // show the blue picture.
        assertEquals(Color.BLUE, editor.getPageBitmap()!!.getPixel(bounds.centerX().toInt(), bounds.centerY().toInt()))
    }

    @Test
    fun savingWithoutAPictureLeavesTheFrameAndBackAsksAfterAChange() {
        val (editor, frameEditor) = openCircleFrame()
        val circle = editor.getMirrorView()!!.bank.values.last()
        frameEditor.findViewById<View>(R.id.save_btn).performClick()
        val output = shadowOf(frameEditor).resultIntent.getStringExtra("extra_output")!!
        // Saving with no picture still returns an extra_output path, but nothing is written there,
        // and the frame stays empty.
        assertFalse(File(output).exists())
        shadowOf(editor).receiveResult(frameEditor.intent, Activity.RESULT_OK, shadowOf(frameEditor).resultIntent)
        assertFalse(circle.isMirror())

        // A second frame editor, this time with a changed picture, so back must ask first; the
        // negative button keeps it open.
        val again = openCircleFrame().second
        again.pickFromAlbum(picture(Color.BLUE))
        again.onBackPressed()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(again.getString(R.string.exit_without_save), shadowOf(ask).message)
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertFalse(again.isFinishing)
    }
}
