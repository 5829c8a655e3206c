package app.editimage.fragment

import android.graphics.Bitmap
import androidx.fragment.app.Fragment

/**
 * The frame editor's bottom page; it only keeps the picture it is given.
 */
class EditFragment : Fragment() {
    private var bitmap: Bitmap? = null

    /**
     * The bitmap is only stored here; refresh and backPressed change nothing.
     */
    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    fun refresh() {
    }

    fun backPressed() {
    }

    companion object {
        fun newInstance(): EditFragment = EditFragment()
    }
}
