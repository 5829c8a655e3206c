/*
 * Renders the panel's typed text in black at 24 scaled pixels onto a bitmap just large enough for
 * it, then hands that bitmap to the text overlay as a new movable item. The shared panel base,
 * given mode 5 here, sets that mode when the panel opens, and later draws the overlay's items into
 * the page or hides them.
 */
package app.editimage.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.common.AppContextHolder
import com.xinlan.imageeditlibrary.R
import com.xinlan.imageeditlibrary.editimage.view.StickerView
import kotlin.math.ceil

/**
 * Text panel: the typed text becomes a movable item on the text overlay.
 */
class AddTextFragment : StickerPanelFragment(5) {
    private var input: EditText? = null

    override fun overlay(): StickerView? = editActivity.getTextOverlay()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_edit_image_add_text, null)
        input = rootView.findViewById(R.id.text_input)
        rootView.findViewById<View>(R.id.text_add).setOnClickListener { addText() }
        return rootView
    }

    /** An empty field adds nothing. */
    fun addText() {
        val text = input!!.text.toString()
        if (text.isEmpty()) return
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.BLACK
        paint.textSize = AppContextHolder.scaledDensityToPx(24f).toFloat()
        val metrics = paint.fontMetrics
        // Both sizes are rounded up, and the width gets one more pixel: text measured at 40.2 px
        // becomes a bitmap 42 px wide.
        val bitmap = Bitmap.createBitmap(
            ceil(paint.measureText(text)).toInt() + 1,
            ceil(metrics.descent - metrics.ascent).toInt(),
            Bitmap.Config.ARGB_8888
        )
        // Ascent is negative, so drawing at y = -ascent puts the tallest glyph's top at row 0. The
        // height above, descent minus ascent, then leaves room below the baseline for descenders.
        Canvas(bitmap).drawText(text, 0f, -metrics.ascent, paint)
        overlay()!!.addBitmap(bitmap)
        // Clearing the field keeps a second tap from adding the same text again.
        input!!.setText("")
    }
}
