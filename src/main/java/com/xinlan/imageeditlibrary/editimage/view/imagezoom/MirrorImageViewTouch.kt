/*
 * Turns touch events into changes of the base class's suppMatrix. One finger drags the picture by
 * the distance since the last event, and a pinch scales it about the pinch's focus point. Each
 * change is shown at once through applyMatrix.
 */
package com.xinlan.imageeditlibrary.editimage.view.imagezoom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector

/**
 * Drag moves the picture, pinch scales it about the fingers.
 */
class MirrorImageViewTouch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MirrorImageViewTouchBase(context, attrs) {

    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            suppMatrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees every event first, so a single-finger drag is skipped while a pinch is
        // in progress.
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                suppMatrix.postTranslate(event.x - lastX, event.y - lastY)
                applyMatrix()
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // the finger left on the screen carries on the drag
                val remaining = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(remaining)
                lastY = event.getY(remaining)
                return true
            }
        }
        // Every event's position is kept, including down, so the first move's step starts where
        // the finger landed.
        lastX = event.x
        lastY = event.y
        return true
    }
}
