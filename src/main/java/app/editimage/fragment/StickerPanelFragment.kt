/*
 * Shared base of the overlay panels. showPanel sets the editor's mode and shows the panel's
 * StickerView. startExport draws that overlay's items into a copy of the page on a background
 * task. applyResult then empties the overlay, makes the copy the new page as a counted edit, and
 * closes the panel through restoreMainView. Subclasses only say which overlay is theirs.
 */
package app.editimage.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.View
import app.editimage.feature.edit.task.BaseExportTask
import app.media.FlipperUtil
import com.xinlan.imageeditlibrary.editimage.EditImageActivity
import com.xinlan.imageeditlibrary.editimage.view.StickerView

/**
 * A panel whose items wait on a StickerView over the page until they are applied (bubbles,
 * text); mode is the editor's mode while the panel is open.
 */
abstract class StickerPanelFragment(private val mode: Int) : EditImageBaseFragment() {
    private var exportTask: ExportTask? = null

    abstract fun overlay(): StickerView?

    internal inner class ExportTask(activity: EditImageActivity?) : BaseExportTask(activity) {
        override fun drawBanks(canvas: Canvas, m: Matrix) {
            for (item in overlay()!!.bank.values) {
                // postConcat changes the item's own matrix, so after this the item is in page
                // coordinates. applyResult clears the overlay right after the export finishes.
                item.matrix!!.postConcat(m)
                canvas.drawBitmap(item.bitmap!!, item.matrix!!, null)
            }
        }

        override fun applyResult(result: Bitmap) {
            overlay()!!.clearAll()
            editActivity.changePageBitmap(result, true)
            restoreMainView()
        }
    }

    fun showPanel() {
        editActivity.mode = mode
        overlay()!!.visibility = View.VISIBLE
        // With no items, the banner is set from the mode flag, which is true here since mode was
        // just set. Once items exist, it shows child 2, the apply button.
        if (overlay()!!.bank.isEmpty()) {
            FlipperUtil.setChildByFlag(editActivity.flipper!!, editActivity.isMirrorMode())
        } else {
            FlipperUtil.setChildIfChanged(editActivity.flipper!!, 2)
        }
    }

    fun startExport() {
        // A running export is cancelled before a new one starts. A second tap on apply therefore
        // replaces the page once, from the newest task.
        exportTask?.cancel(true)
        exportTask = ExportTask(editActivity)
        exportTask!!.execute(editActivity.getPageBitmap())
    }

    fun restoreMainView() {
        editActivity.mode = 0
        overlay()!!.visibility = View.GONE
        FlipperUtil.setChildByFlag(editActivity.flipper!!, editActivity.isMirrorMode())
    }
}
