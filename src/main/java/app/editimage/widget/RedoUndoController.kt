package app.editimage.widget

import android.graphics.Bitmap
import android.view.View
import com.xinlan.imageeditlibrary.R
import com.xinlan.imageeditlibrary.editimage.MirrorEditImageActivity

/**
 * Keeps the pictures chosen in the frame editor; the panel's undo and redo buttons step through
 * them.
 */
class RedoUndoController(private val activity: MirrorEditImageActivity, panel: View) {
    private val history = ArrayList<Bitmap>()
    private var index = -1

    init {
        panel.findViewById<View>(R.id.uodo_btn).setOnClickListener { step(-1) }
        panel.findViewById<View>(R.id.redo_btn).setOnClickListener { step(1) }
    }

    /** A new picture drops the pictures undone before it. */
    fun record(old: Bitmap?, new: Bitmap) {
        // Entries after index are the undone pictures. For example, [a, b, c] at index 0 followed
        // by record(x) gives [a, x] at index 1.
        while (history.size > index + 1) history.removeAt(history.size - 1)
        // old enters only on the first record, so undo can return to the starting picture.
        if (history.isEmpty() && old != null) history.add(old)
        history.add(new)
        index = history.size - 1
    }

    private fun step(direction: Int) {
        val target = index + direction
        // An undo at 0, a redo at the end, or any step on an empty history does nothing.
        if (target in history.indices) {
            index = target
            activity.showBitmap(history[target], false)
        }
    }

    fun release() {
        history.clear()
        index = -1
    }
}
