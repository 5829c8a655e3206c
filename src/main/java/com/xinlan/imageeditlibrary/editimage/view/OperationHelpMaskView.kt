/*
 * Draws a one-time help overlay: a dimmed layer with the target view's rectangle cut out, a dashed
 * curve from the warning text to that target, a two-line warning and a rounded dismiss box. The
 * first-run flag is read from the "base" preferences at construction. showIfFirstTime sets it only
 * in memory, and markDismissed writes it back when a touch lands in the dismiss box. The warning
 * drawing computes tipRect and tipPoint, which the dismiss box, the curve and the touch test then
 * use.
 */
package com.xinlan.imageeditlibrary.editimage.view

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.common.AppContextHolder
import com.xinlan.imageeditlibrary.R

class OperationHelpMaskView : View {

    companion object {
        /**
         * Pixel sizes converted from sp and dp. textSize also stands in as the width of one
         * character when laying out text.
         */
        val textSize = AppContextHolder.scaledDensityToPx(14f)
        val tipTextSize = AppContextHolder.scaledDensityToPx(16f)
        val padding = AppContextHolder.dpToPx(5f)
        val strokeWidth = AppContextHolder.dpToPx(2f)
    }

    constructor(context: Context) : super(context) {
        readState(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readState(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readState(attrs)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // drawTargetMask's DST_OUT rectangle erases pixels from this view's own layer.
        this.setLayerType(LAYER_TYPE_SOFTWARE, null)
        if (operationHelpTargetId < 0) {
            return
        }
        // drawTargetMask runs first, so it reads tipRect and tipPoint as the previous draw left
        // them; they are all zero on the first pass.
        drawTargetMask(canvas)
        drawChangeWarning(canvas)
        drawNoTipHint(canvas)
    }

    private val tipRect: RectF = RectF()
    private fun drawNoTipHint(canvas: Canvas) {
        val paint = Paint()
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL_AND_STROKE
        canvas.drawRoundRect(tipRect, 15f, 15f, paint)
        val textPaint = Paint()
        textPaint.color = Color.BLACK
        textPaint.textSize = tipTextSize.toFloat()
        val noTip = context.resources.getString(R.string.no_tip_anymore)
        // Centres the label by shifting left by half its length, using integer division. For
        // example, 9 characters shift by 4 × tipTextSize.
        canvas.drawText(noTip, tipRect.centerX() - tipTextSize * (noTip.length / 2), tipRect.centerY() + padding, textPaint)
    }

    private val tipPoint: PointF = PointF()

    private fun drawChangeWarning(canvas: Canvas) {
        val text = context.getString(R.string.change_without_apply)
        // Splits at three quarters of the length, so a 20-character string gives a 15-character
        // head and a 5-character tail. With width 1080 and textSize 42, the head starts at x =
        // (1080 - 630) / 2 = 225.
        var half = text.length * 3 / 4
        val head = text.substring(0, half)
        val tail = text.substring(half);
        tipPoint.x = (width.toFloat() - head.length * textSize) / 2
        tipPoint.y = (height.toFloat() - textSize + padding) / 2

        tipRect.right = tipPoint.x + head.length * textSize
        // The dismiss box is right-aligned with the end of the head line and is as wide as the
        // tail.
        tipRect.left = tipRect.right - tail.length * textSize
        tipRect.top = tipPoint.y + padding * 2
        tipRect.bottom = tipRect.top + textSize * 2 + padding * 2

        val paint = Paint()
        paint.color = Color.WHITE
        paint.textSize = textSize.toFloat()
        canvas.drawText(head, tipPoint.x, tipPoint.y, paint)
        canvas.drawText(tail, tipPoint.x, tipPoint.y + textSize + padding, paint)
    }

    private fun drawTargetMask(canvas: Canvas) {
        // Needs an Activity context that holds a view with operationHelpTargetId.
        val target = (context as Activity).findViewById<View>(operationHelpTargetId)
        val targetX = target.x + target.width * 1f / 2
        val targetY = target.y + target.height * 1f / 2
        canvas.drawColor(context.resources.getColor(R.color.mirror_mask_background))
        val paint = Paint()
        paint.color = Color.WHITE
        paint.strokeWidth = strokeWidth.toFloat()
        paint.style = Paint.Style.STROKE
        paint.pathEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
        val path = Path()
        val startX =  tipRect.centerX()
        val startY = tipPoint.y - textSize
        // The control points are spaced by quarters of the start-to-target distance, and the curve
        // ends at the target's centre.
        val dx = (targetX - startX) / 4
        val dy = (targetY - startY) / 4

        path.moveTo(startX, startY)

        val controlX1 = startX + dx
        val controlY1 = startY + dy * 2
        val controlX2 = startX + dx * 4
        val controlY2 = startY + dy
        path.cubicTo(controlX1, controlY1, controlX2, controlY2, controlX1, controlY2)

        val controlX3 = controlX1
        val controlY3 = controlY2
        val controlX4 = startX - dx
        val controlY4 = controlY1
        path.cubicTo(controlX3, controlY3, controlX4, controlY4, targetX, targetY)

        canvas.drawPath(path, paint)
        path.close()

        val maskPaint = Paint()
        maskPaint.color = Color.WHITE
        // DST_OUT with an opaque paint clears the mask over the target's bounds, so the target
        // shows through.
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        canvas.drawRect(target.x, target.y, target.x + target.width, target.y + target.height, maskPaint)
    }

    var operationHelpTargetId: Int = -1
    private var firstTime = false;

    private var operating = false;

    fun markDismissed() {
        val prefs = context.getSharedPreferences("base", Context.MODE_PRIVATE)
        val editor = prefs.edit();
        // Persists the in-memory flag, which showIfFirstTime has set to true, so later
        // constructions skip the overlay.
        editor.putBoolean("isFirstTime", firstTime);
        editor.apply();
        operating = false;
        visibility = View.GONE
    }

    private fun readState(attrs: AttributeSet?) {
        val prefs = context.getSharedPreferences("base", Context.MODE_PRIVATE)
        // A missing key reads as false, so the overlay has not yet been shown. The target id
        // defaults to -1, which turns drawing off.
        firstTime = prefs.getBoolean("isFirstTime", false)
        val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.OperationHelpMaskView)
        operationHelpTargetId = a.getResourceId(R.styleable.OperationHelpMaskView_operationHelpTargetId, -1)
        a.recycle()

    }

    fun isOperating(): Boolean {
        return this.operating
    }

    fun setOperating(operating: Boolean) {
        this.operating = operating
    }


    /**
     * Returns true only when it makes the overlay visible. The flag is not saved until
     * markDismissed runs.
     */
    fun showIfFirstTime(): Boolean {
        if (firstTime) {
            return false
        }
        firstTime = true;
        operating = true;
        visibility = View.VISIBLE
        return true;
    }

    /**
     * Consumes every event, so touches never reach the views under the overlay. Only a down inside
     * the dismiss box hides it.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {

        val action: Int? = event?.action
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                if (tipRect.contains(event!!.x, event.y)) {
                    markDismissed()
                }
                return true
            }
        }
        return true
    }
}
