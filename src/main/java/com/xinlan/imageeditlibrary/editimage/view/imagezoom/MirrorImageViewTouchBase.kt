/*
 * Places the picture with two matrices. fit rebuilds baseMatrix on each layout or display type
 * change, and applyMatrix shows baseMatrix followed by suppMatrix, so the user's moves act in view
 * coordinates on top of the fit. A pendingMatrix set beforehand replaces suppMatrix once both a
 * picture and a size exist.
 */
package com.xinlan.imageeditlibrary.editimage.view.imagezoom

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view whose picture is placed by baseMatrix (the fit chosen by the display type) followed
 * by suppMatrix (the user's drag and pinch).
 */
open class MirrorImageViewTouchBase @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    enum class DisplayType { NONE, FIT_TO_SCREEN }

    val baseMatrix = Matrix()
    val suppMatrix = Matrix()

    /** Replaces suppMatrix at the next fit. */
    var pendingMatrix: Matrix? = null
    private var displayType = DisplayType.NONE

    init {
        // The matrix scale type is needed for imageMatrix to be drawn as set.
        scaleType = ScaleType.MATRIX
    }

    fun setDisplayType(type: DisplayType) {
        displayType = type
        fit()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        fit()
    }

    private fun fit() {
        val picture = drawable ?: return
        // Without a picture, or before the view has a size, there is nothing to fit, and
        // pendingMatrix waits for a later call.
        if (width == 0 || height == 0) return
        baseMatrix.reset()
        if (displayType == DisplayType.FIT_TO_SCREEN) {
            val source = RectF(0f, 0f, picture.intrinsicWidth.toFloat(), picture.intrinsicHeight.toFloat())
            // CENTER keeps the aspect ratio: a 200 x 100 picture in a 400 x 400 view scales by 2
            // to 400 x 200 and sits 100 px from the top.
            baseMatrix.setRectToRect(source, RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        }
        pendingMatrix?.let { suppMatrix.set(it) }
        pendingMatrix = null
        applyMatrix()
    }

    protected fun applyMatrix() {
        val display = Matrix(baseMatrix)
        display.postConcat(suppMatrix)
        imageMatrix = display
    }
}
