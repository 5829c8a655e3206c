/*
 * Keeps the items waiting on one overlay in insertion order, draws them in that order, and lets
 * touches select, move, scale, turn or delete the selected one. Items arrive through addBitmap,
 * whose work runs on the view's thread. The panel's export reads bank and then calls clearAll. The
 * banner switches to its apply child when an item is added and back to the mode's child when the
 * last item is deleted.
 */
package com.xinlan.imageeditlibrary.editimage.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.editor.ShapeSticker
import app.media.FlipperUtil
import app.media.GeometryUtils
import com.dorratro.network_module.dtos.PointDTO
import com.dorratro.network_module.dtos.ShapeDTO
import com.xinlan.imageeditlibrary.editimage.EditImageActivity

/**
 * Overlay over the page holding pictures (stickers, bubbles, text) until they are applied: the
 * selected one shows its controls; the delete icon removes it, the zoom icon scales and turns it,
 * its body moves it.
 */
class StickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Insertion order is draw order, so later items are drawn on top and are hit first on touch.
     * Keys come from lastId, which clearAll does not reset, so a key is not reused in one view.
     */
    val bank: LinkedHashMap<Int, ShapeSticker> = linkedMapOf()
    private var lastId = 0
    private var selected: ShapeSticker? = null

    /** 0: none, 1: move, 2: scale and turn */
    private var touchMode = 0
    private var lastX = 0f
    private var lastY = 0f
    private val touchPoint = PointF()

    private val editActivity: EditImageActivity
        get() = context as EditImageActivity

    /**
     * Adds the bitmap, centred, as the selected item; callable from any thread.
     */
    fun addBitmap(bitmap: Bitmap?) {
        if (bitmap == null) return
        post {
            val w = bitmap.width
            val h = bitmap.height
            // The outline is the bitmap's own rectangle: a 120 x 40 bitmap gets corners (0,0),
            // (120,0), (120,40) and (0,40).
            val outline = ShapeDTO(0f, arrayListOf(PointDTO(0, 0), PointDTO(w, 0), PointDTO(w, h), PointDTO(0, h)), "rect")
            val item = ShapeSticker(context)
            item.attachToView(bitmap, outline, this, true)
            select(item)
            bank[++lastId] = item
            FlipperUtil.setChildIfChanged(editActivity.flipper!!, 2)
            invalidate()
        }
    }

    /** Removes every item. */
    fun clearAll() {
        bank.clear()
        selected = null
        invalidate()
    }

    private fun select(item: ShapeSticker?) {
        selected?.showControls = false
        selected = item
        item?.showControls = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (item in bank.values) {
            item.draw(canvas)
        }
    }

    private fun hits(item: ShapeSticker, x: Float, y: Float): Boolean {
        val bounds = item.bounds!!
        touchPoint.set(x, y)
        // Turning the touch point back by the item's rotation about its centre lets the unrotated
        // bounds rectangle test a turned item.
        GeometryUtils.rotatePoint(touchPoint, bounds.centerX(), bounds.centerY(), -item.rotation)
        return bounds.contains(touchPoint.x, touchPoint.y)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val current = selected
                touchMode = 0
                // The delete and zoom icons are checked only on the selected item and before the
                // body test, so a tap on an icon never selects another item beneath it.
                if (current != null && current.deleteRect!!.contains(x, y)) {
                    // Removing through values drops the entry whatever its key.
                    bank.values.remove(current)
                    selected = null
                    if (bank.isEmpty()) {
                        FlipperUtil.setChildByFlag(editActivity.flipper!!, editActivity.isMirrorMode())
                    }
                } else if (current != null && current.zoomRect!!.contains(x, y)) {
                    touchMode = 2
                } else {
                    val hit = bank.values.lastOrNull { hits(it, x, y) }
                    select(hit)
                    if (hit != null) touchMode = 1
                }
                lastX = x
                lastY = y
                invalidate()
                // Returning false when nothing was hit leaves the gesture to the views below the
                // overlay, and no move events follow here.
                return touchMode != 0
            }
            MotionEvent.ACTION_MOVE -> {
                val item = selected ?: return false
                if (touchMode == 1) {
                    item.translate(x - lastX, y - lastY)
                } else if (touchMode == 2) {
                    item.scaleAndRotate(lastX, lastY, x - lastX, y - lastY)
                }
                // Each move is measured from the previous event, so three moves of (10, 0)
                // translate the item by 30 in total.
                lastX = x
                lastY = y
                invalidate()
                return true
            }
            else -> touchMode = 0
        }
        return false
    }
}
