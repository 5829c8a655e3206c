/*
 * Drives EditImageActivity through openEditor and checks each editing panel from start to finish.
 * Frames from the mirror panel and templates, stickers, bubbles and typed text are added to their
 * overlay's bank. Items are dragged by their body, zoom and delete icons. Apply draws them into
 * the page bitmap, which empties the bank and sets mode back to 0. Other tests cover which frame a
 * tap selects, fractional moves, the bottom pager after a resize, the first-time help mask, back
 * handling, exit confirmation and the saved result.
 */
package com.xinlan.imageeditlibrary.editimage

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.darkPixels
import app.drag
import app.moves
import app.openEditor
import app.tapRow
import app.waitFor
import com.xinlan.imageeditlibrary.R
import com.xinlan.imageeditlibrary.editimage.view.OperationHelpMaskView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PageEditorTest {
    /**
     * Clicks the view, then calls waitFor with a condition that is already true before the caller
     * checks anything.
     */
    private fun EditImageActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        waitFor("the tap") { true }
    }

    /**
     * The wait compares identity, so it ends only when getPageBitmap returns a different bitmap
     * object than before apply.
     */
    private fun EditImageActivity.applyAndWait() {
        val before = getPageBitmap()
        tap(R.id.apply)
        waitFor("the page after apply") { getPageBitmap() !== before }
    }

    @Test
    fun framesAreAddedMovedScaledDeletedAndApplied() {
        val editor = openEditor()
        val page = editor.getPageBitmap()!!
        // The loaded page starts with no dark pixels, so any dark pixel after apply comes from the
        // frame.
        assertEquals(0, darkPixels(page))
        editor.tap(R.id.btn_mirror)
        assertEquals(9, editor.mode)
        val mirror = editor.getMirrorView()!!
        val slices = editor.getStickerTypeFragment()!!.view as RecyclerView

        // Row 3 of the slice list adds the square frame, placed at the mirror view's horizontal
        // centre.
        tapRow(slices, 3)
        waitFor("the square frame") { mirror.bank.size == 1 }
        assertEquals(2, editor.flipper!!.displayedChild)
        val frame = mirror.bank.values.first()
        assertEquals(mirror.width / 2f, frame.bounds!!.centerX(), 1f)

        drag(mirror, frame.bounds!!.centerX(), frame.bounds!!.centerY(), 20f, 10f)
        // A body drag moves the frame by the drag offset: 20 px right puts its centre at width/2 +
        // 20.
        assertEquals(mirror.width / 2f + 20, frame.bounds!!.centerX(), 1f)
        val width = frame.bounds!!.width()
        // A zoom-icon drag of (30,10) must both widen the frame and give it a non-zero rotation.
        drag(mirror, frame.zoomRect!!.centerX(), frame.zoomRect!!.centerY(), 30f, 10f)
        assertTrue(frame.bounds!!.width() > width)
        assertTrue(frame.rotation != 0f)
        // A zero-length drag on the delete icon acts as a tap and removes the frame from bank.
        drag(mirror, frame.deleteRect!!.centerX(), frame.deleteRect!!.centerY(), 0f, 0f)
        assertTrue(mirror.bank.isEmpty())

        tapRow(slices, 3)
        waitFor("the frame again") { mirror.bank.size == 1 }
        editor.applyAndWait()
        assertTrue(darkPixels(editor.getPageBitmap()!!) > 0)
        // the empty frame shows the add icon at its centre
        val centre = editor.getPageBitmap()!!.getPixel(page.width / 2, page.height / 2)
        assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 100)
        assertTrue(mirror.bank.isEmpty())
        assertEquals(0, editor.mode)
    }

    @Test
    fun templatesPlaceAllTheirShapes() {
        val editor = openEditor()
        editor.tap(R.id.btn_mirror_template)
        assertEquals(10, editor.mode)
        tapRow(editor.getTemplateFragment()!!.view as RecyclerView, 0)
        waitFor("the template's two panels") { editor.getMirrorView()!!.bank.size == 2 }
        // Template row 0 places two panels, and the first must lie wholly above the second.
        val (top, bottom) = editor.getMirrorView()!!.bank.values.map { it.bounds!! }
        assertTrue(top.bottom <= bottom.top)
        editor.applyAndWait()
        assertTrue(darkPixels(editor.getPageBitmap()!!) > 0)
        assertTrue(editor.getMirrorView()!!.bank.isEmpty())
        assertEquals(0, editor.mode)
    }

    @Test
    fun aTapTakesTheTopFrameAndSmallMovesAddUp() {
        val editor = openEditor()
        editor.tap(R.id.btn_mirror)
        val mirror = editor.getMirrorView()!!
        val slices = editor.getStickerTypeFragment()!!.view as RecyclerView
        tapRow(slices, 3)
        waitFor("the square frame") { mirror.bank.size == 1 }
        tapRow(slices, 3)
        waitFor("a second square over it") { mirror.bank.size == 2 }
        // The second-added square is taken as the top one; a tap at the shared centre must select
        // it and leave the first unselected.
        val (bottom, top) = mirror.bank.values.toList()
        drag(mirror, top.bounds!!.centerX(), top.bounds!!.centerY(), 0f, 0f)
        assertTrue(top.showControls)
        assertFalse(bottom.showControls)

        // a drag of fractional moves takes the frame's outline along
        val left = top.bounds!!.left
        val pointX = top.shape!!.point_list[0].x
        // Twenty moves of 0.4 px add up to 8 px, so fractional moves must not be dropped; the
        // first outline point must follow within 1 px.
        moves(mirror, top.bounds!!.centerX(), top.bounds!!.centerY(), 0.4f, 0f, 20)
        assertEquals(8f, top.bounds!!.left - left, 0.1f)
        assertEquals(top.bounds!!.left - left, (top.shape!!.point_list[0].x - pointX).toFloat(), 1f)

        // the zoom icon drawn straight outward grows the frame at every move, and its size keeps up
        var width = top.bounds!!.width()
        // Thirty moves of 0.5 px outward on both axes from the zoom icon; the block requires the
        // width to grow after each one.
        moves(mirror, top.zoomRect!!.centerX(), top.zoomRect!!.centerY(), 0.5f, 0.5f, 30) {
            assertTrue(top.bounds!!.width() > width)
            width = top.bounds!!.width()
        }
        // After the resize, originalWidth must match the current width within 1 px.
        assertEquals(width, top.originalWidth.toFloat(), 1f)
    }

    @Test
    fun theBottomPanelStaysOnItsPageThroughAResize() {
        val editor = openEditor()
        editor.tap(R.id.btn_bubble)
        val pager = editor.bottomGallery!!
        // The bubble panel is pager page 3, so its scroll offset is three pager widths.
        assertEquals(3 * pager.width, pager.scrollX)
        pager.layout(pager.left, pager.top, pager.left + pager.width / 2, pager.bottom)
        // After the new layout pager.width is half the old one, so this check needs scrollX
        // rescaled to three of the new widths, keeping page 3 in view.
        assertEquals(3 * pager.width, pager.scrollX)
    }

    @Test
    fun onlyTheSelectedPanelsIconsTakeATap() {
        val editor = openEditor()
        editor.tap(R.id.btn_mirror_template)
        tapRow(editor.getTemplateFragment()!!.view as RecyclerView, 3)
        val mirror = editor.getMirrorView()!!
        // Template row 3 places four panels; the first two in bank are taken as the top-left and
        // top-right ones.
        waitFor("the template's four panels") { mirror.bank.size == 4 }
        val (topLeft, topRight) = mirror.bank.values.toList()
        drag(mirror, topLeft.bounds!!.centerX(), topLeft.bounds!!.centerY(), 0f, 0f)
        drag(mirror, topLeft.designRect!!.centerX(), topLeft.designRect!!.centerY(), 0f, 0f)
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(mirror.bank.entries.first { it.value === topLeft }.key, started.requestCode)
        // Only topLeft is selected, so its design icon starts the frame editor under its bank key,
        // while a tap on topRight's delete icon removes nothing.
        drag(mirror, topRight.deleteRect!!.centerX(), topRight.deleteRect!!.centerY(), 0f, 0f)
        assertEquals(4, mirror.bank.size)
    }

    @Test
    fun stickersAreAddedMovedScaledDeletedAndApplied() {
        val editor = openEditor()
        editor.tap(R.id.btn_stickers)
        assertEquals(1, editor.mode)
        val stickers = editor.getStickerView()!!
        val pastes = editor.getStickerFragment()!!.stickersList!!
        tapRow(pastes, 0)
        waitFor("the red sticker") { stickers.bank.size == 1 }
        val sticker = stickers.bank.values.first()
        // A new sticker is centred on the sticker view, so a drag of -15 puts its centre at
        // width/2 - 15.
        drag(stickers, sticker.bounds!!.centerX(), sticker.bounds!!.centerY(), -15f, 5f)
        assertEquals(stickers.width / 2f - 15, sticker.bounds!!.centerX(), 1f)
        val width = sticker.bounds!!.width()
        drag(stickers, sticker.zoomRect!!.centerX(), sticker.zoomRect!!.centerY(), 20f, 5f)
        assertTrue(sticker.bounds!!.width() > width)
        drag(stickers, sticker.deleteRect!!.centerX(), sticker.deleteRect!!.centerY(), 0f, 0f)
        assertTrue(stickers.bank.isEmpty())

        tapRow(pastes, 0)
        waitFor("the sticker again") { stickers.bank.size == 1 }
        editor.applyAndWait()
        val page = editor.getPageBitmap()!!
        assertEquals(Color.rgb(229, 57, 53), page.getPixel(page.width / 2, page.height / 2))
        assertTrue(stickers.bank.isEmpty())
        assertEquals(0, editor.mode)
    }

    @Test
    fun switchingPanelsWithUnappliedItemsWarnsOnceAndBackLeavesThePanelFirst() {
        val editor = openEditor()
        editor.tap(R.id.btn_mirror)
        tapRow(editor.getStickerTypeFragment()!!.view as RecyclerView, 0)
        waitFor("the round frame") { editor.getMirrorView()!!.bank.size == 1 }

        // Switching to stickers with an unapplied frame shows the help mask and keeps mode 9
        // instead of switching.
        editor.tap(R.id.btn_stickers)
        val help = editor.getHelpMask()!!
        assertEquals(View.VISIBLE, help.visibility)
        assertEquals(9, editor.mode)
        // The mask is drawn once before tipRect, a private field read by reflection, is used to
        // aim the tap at the tip.
        help.draw(Canvas(Bitmap.createBitmap(help.width, help.height, Bitmap.Config.ARGB_8888)))
        val tip = OperationHelpMaskView::class.java.getDeclaredField("tipRect").apply { isAccessible = true }.get(help) as RectF
        drag(help, tip.centerX(), tip.centerY(), 0f, 0f)
        assertEquals(View.GONE, help.visibility)
        // Dismissing the tip stores isFirstTime true in the base preferences, and the second
        // switch below then shows no mask.
        assertTrue(editor.getSharedPreferences("base", Context.MODE_PRIVATE).getBoolean("isFirstTime", false))

        editor.tap(R.id.btn_stickers)
        assertEquals(View.GONE, help.visibility)
        assertEquals(1, editor.mode)
        // The first back leaves the sticker panel for mode 0 and pager page 0; only the second
        // back finishes.
        editor.onBackPressed()
        assertEquals(0, editor.mode)
        assertEquals(0, editor.bottomGallery!!.currentItem)
        assertFalse(editor.isFinishing)
        editor.onBackPressed()
        assertTrue(editor.isFinishing)
    }

    @Test
    fun saveWritesTheEditedPageAndReturnsIt() {
        // A temp file's name, deleted again, is used as a folder that does not exist, so saving
        // page.png must also create that folder.
        val output = File(File.createTempFile("pages", "").apply { delete() }, "page.png")
        val editor = openEditor(output = output)
        editor.tap(R.id.btn_mirror_template)
        tapRow(editor.getTemplateFragment()!!.view as RecyclerView, 1)
        waitFor("the template") { editor.getMirrorView()!!.bank.size == 3 }
        editor.applyAndWait()
        // The first back only leaves the panel; the second asks about the unsaved edit.
        editor.onBackPressed()
        editor.onBackPressed()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(editor.getString(R.string.exit_without_save), shadowOf(ask).message)
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertFalse(editor.isFinishing)

        editor.tap(R.id.save_btn)
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val result = shadowOf(editor).resultIntent
        assertTrue(result.getBooleanExtra("image_is_edit", false))
        assertEquals(output.path, result.getStringExtra("extra_output"))
        assertEquals("", result.getStringExtra("file_path"))
        // getLastOutput must give back the saved path, which the share screen test later uses to
        // reopen the editor.
        assertEquals(output.path, EditImageActivity.getLastOutput())
        val saved = BitmapFactory.decodeFile(output.path)
        // The file must decode to exactly the page bitmap, pixel for pixel.
        assertTrue(saved.sameAs(editor.getPageBitmap()))
    }

    @Test
    fun bubblesAreAddedAndApplied() {
        val editor = openEditor()
        editor.tap(R.id.btn_bubble)
        assertEquals(8, editor.mode)
        tapRow(editor.getBubbleFragment()!!.view as RecyclerView, 0)
        val bubbles = editor.getBubbleOverlay()!!
        waitFor("the bubble") { bubbles.bank.size == 1 }
        val bubble = bubbles.bank.values.first()
        drag(bubbles, bubble.bounds!!.centerX(), bubble.bounds!!.centerY(), 10f, 0f)
        assertEquals(bubbles.width / 2f + 10, bubble.bounds!!.centerX(), 1f)
        editor.applyAndWait()
        assertTrue(darkPixels(editor.getPageBitmap()!!) > 0)
        assertTrue(bubbles.bank.isEmpty())
        assertEquals(0, editor.mode)
    }

    @Test
    fun typedTextBecomesAnItemAndIsApplied() {
        val editor = openEditor()
        editor.tap(R.id.btn_text)
        assertEquals(5, editor.mode)
        val texts = editor.getTextOverlay()!!
        // Adding with an empty input makes no item; once text is typed, the same tap adds one.
        editor.tap(R.id.text_add)
        assertTrue(texts.bank.isEmpty())
        editor.findViewById<EditText>(R.id.text_input).setText("你好")
        editor.tap(R.id.text_add)
        assertEquals(1, texts.bank.size)
        editor.applyAndWait()
        assertTrue(darkPixels(editor.getPageBitmap()!!) > 0)
        assertTrue(texts.bank.isEmpty())
        assertEquals(0, editor.mode)
    }
}
