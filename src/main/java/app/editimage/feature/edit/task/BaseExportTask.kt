package app.editimage.feature.edit.task

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.AsyncTask
import android.widget.ImageView
import app.media.Matrix3
import com.xinlan.imageeditlibrary.BaseActivity
import com.xinlan.imageeditlibrary.R
import com.xinlan.imageeditlibrary.editimage.EditImageActivity

/**
 * Merges a panel's items into a copy of the page bitmap: the items are placed in view
 * coordinates, so drawBanks gets the inverse of the page view's display matrix.
 */
abstract class BaseExportTask(private val activity: EditImageActivity?) : AsyncTask<Bitmap, Void, Bitmap>() {
    private var dialog: Dialog? = null
    private val inverse = Matrix()

    override fun onPreExecute() {
        dialog = BaseActivity.createLoadingDialog(activity, R.string.saving_image, false)
        dialog!!.show()
        val values = FloatArray(9)
        // The display matrix is read here, on the main thread, before doInBackground starts.
        activity!!.findViewById<ImageView>(R.id.main_image).imageMatrix.getValues(values)
        // inverse maps view coordinates back to page pixels. For example, a display matrix scaling
        // by 2 gives an inverse scaling by 0.5, so view point (200, 100) lands on pixel (100, 50).
        inverse.setValues(Matrix3(values).invert().values)
    }

    override fun doInBackground(vararg params: Bitmap): Bitmap {
        // Canvas needs a mutable bitmap, so the page is copied; the page itself is only replaced
        // in applyResult.
        val result = params[0].copy(Bitmap.Config.ARGB_8888, true)
        drawBanks(Canvas(result), inverse)
        return result
    }

    override fun onPostExecute(result: Bitmap) {
        dialog?.dismiss()
        applyResult(result)
    }

    override fun onCancelled() {
        dialog?.dismiss()
    }

    abstract fun drawBanks(canvas: Canvas, m: Matrix)

    abstract fun applyResult(result: Bitmap)
}
