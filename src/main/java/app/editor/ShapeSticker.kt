/*
 * Places a bitmap on a canvas through a Matrix, with an unrotated bounds rectangle, a border
 * padded around it, and three icon rectangles centred on the border's corners (delete top-left,
 * zoom bottom-right, design bottom-left). Either attachToView or attachToShape must run first,
 * because it builds bounds, matrix, borderRect and the icon rects that translate, scaleAndRotate
 * and draw dereference with !!. translate moves all of these and the ShapeDTO's integer points by
 * one offset. scaleAndRotate turns a drag of the zoom handle into a scale and an angle about the
 * bounds centre, then rebuilds the border and icons. The icon bitmaps live in the companion, so
 * every instance shares them.
 */
package app.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import app.common.AppContextHolder
import app.common.LogUtil
import app.media.GeometryUtils
import com.dorratro.network_module.dtos.ShapeDTO
import com.xinlan.imageeditlibrary.R
import com.xinlan.imageeditlibrary.editimage.EditImageActivity
import kotlin.math.acos
import kotlin.math.roundToInt
import kotlin.math.sqrt

class ShapeSticker(context: android.content.Context) {
    var zoomRect: RectF? = null
    var deleteRect: RectF? = null
    var designRect: RectF? = null
    var bitmap: android.graphics.Bitmap? = null
    var bounds: RectF? = null
    /**
     * The *Origin rects follow the icon rects through translate, but scaleAndRotate also passes
     * them to GeometryUtils.rotateRect with the total rotation; zoomOrigin's centre is the handle
     * point from which a drag is measured.
     */
    var deleteOrigin: RectF? = null
    var zoomOrigin: RectF? = null
    var designOrigin: RectF? = null
    var matrix: Matrix? = null
    /**
     * Width of bounds at attach time; scaleAndRotate rejects any step that would make bounds
     * narrower than 0.1 of it, e.g. 40 px for a base of 400.
     */
    private var baseWidth = 0
    var selected = false
    /**
     * With own=false an attach keeps these, so the new bitmap is stretched to the previous size:
     * originalWidth 300 and a 150 px bitmap give scaleX 2.
     */
    var originalWidth: Int = 0
    var originalHeight: Int = 0
    /**
     * Accumulated degrees from scaleAndRotate; each attach builds an unrotated matrix and then
     * reapplies this value to it.
     */
    var rotation: Float = 0.0f
    var shape: ShapeDTO? = null
    val isTouchable get() = showControls
    private var mirror = false

    private val borderPaint: Paint = Paint()
    private var redPaint: Paint = Paint() // 区域红色显示
    private var greenPaint: Paint = Paint()

    init {
        // The cast throws ClassCastException for any other context, so a sticker can only be
        // created from an EditImageActivity.
        val activity = context as EditImageActivity

        // 初始化画笔
        borderPaint.apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = 4f
        }
        redPaint = Paint().apply {
            color = Color.RED
            alpha = 120
        }
        greenPaint = Paint().apply {
            color = Color.GREEN
            alpha = 120
        }

        // Decoded only while the shared field is still null, so later stickers reuse the first
        // context's bitmaps.
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(context.resources, R.drawable.icon_delete)
        }
        if (zoomIcon == null) {
            zoomIcon = BitmapFactory.decodeResource(context.resources, R.drawable.icon_zoom)
        }
        if (designIcon == null) {
            designIcon = BitmapFactory.decodeResource(context.resources, R.drawable.icon_design)
        }
    }

    companion object {
        val PADDING: Int = (AppContextHolder.dpToPx(5f))
        /**
         * Half the side of each icon rect: an icon spans plus and minus ICON_SIZE around a border
         * corner.
         */
        val ICON_SIZE: Int = AppContextHolder.dpToPx(20f)
        private var deleteIcon: android.graphics.Bitmap? = null
        private var zoomIcon: android.graphics.Bitmap? = null
        private var designIcon: android.graphics.Bitmap? = null

    }

    private var iconBounds: Rect? = null
    var borderRect: RectF? = null

    var showControls: Boolean = false

    // 绘制方法
    fun draw(canvas: Canvas) {
        bitmap?.let {
            canvas.drawBitmap(it, matrix, null)
        }
        if (showControls) {
            // The border and icons are stored unrotated; rotating the canvas about the border
            // centre draws them turned with the bitmap, and save/restore keeps that rotation from
            // reaching later drawing.
            canvas.save()
            // 外边框（旋转+填充）
            canvas.rotate(rotation, borderRect!!.centerX(), borderRect!!.centerY())
            canvas.drawRoundRect(borderRect, 10f, 10f, borderPaint)
            // iconBounds, taken from the delete icon's size, is the source rect for all three
            // icons.
            canvas.drawBitmap(deleteIcon, iconBounds, deleteRect, null)
            canvas.drawBitmap(zoomIcon, iconBounds, zoomRect, null)
            canvas.drawBitmap(designIcon, iconBounds, designRect, null)
            canvas.restore()
        }
    }

    // 绑定 bitmap 基本构成
    fun attachToView(addBit: Bitmap, mirror: ShapeDTO, parentView: View, own: Boolean) {
        shape = mirror
        this.mirror = true

        // 初始化缩放因子//根据缩放大小来算
        if (own) {
            originalWidth = addBit.width
            originalHeight = addBit.height
        }

        // 基础信息
        val dstWidth = addBit.width
        val dstHeight = addBit.height

        bitmap = addBit

        // 初始位置
        var tagLeft = Float.MAX_VALUE
        var tagTop = Float.MAX_VALUE

        // The smallest x and y of the points, their top-left corner. An empty list leaves both
        // at Float.MAX_VALUE.
        mirror.point_list.forEach { (pointX, pointY) ->
            tagLeft = minOf(pointX.toFloat(), tagLeft)
            tagTop = minOf(pointY.toFloat(), tagTop)
        }

        var tagX = 0
        var tagY = 0
        if (own) {
            // Centres the bitmap in the parent: a 1080x1920 view and a 400x300 bitmap give tagX
            // 340 and tagY 810.
            tagX = (parentView.width shr 1) - (dstWidth shr 1)
            tagY = (parentView.height shr 1) - (dstHeight shr 1)
            mirror.point_list.forEach {
                // Moves the points so their top-left lands on the new corner: with tagLeft 100,
                // tagTop 200, a point (150, 220) becomes (390, 830); the float result is truncated
                // by toInt.
                it.x = (it.x - tagLeft + tagX).toInt()
                it.y = (it.y - tagTop + tagY).toInt()
            }
        } else {
            // Needs borderRect from an earlier attach; adding PADDING undoes the border padding
            // and recovers the previous bounds corner.
            tagX = borderRect!!.left.toInt() + PADDING
            tagY = borderRect!!.top.toInt() + PADDING
        }

        //缩放
        // 缩放因子计算
        val scaleX = originalWidth * 1F / addBit.width
        val scaleY = originalHeight * 1F / addBit.height

        bounds = RectF(
            tagX.toFloat(),
            tagY.toFloat(),
            tagX + dstWidth * scaleX,
            tagY + dstHeight * scaleY
        )

        // 切换matrix考虑放大比例
        matrix = Matrix().apply {
            // Translating first and then scaling about the new top-left keeps that corner fixed,
            // so the bitmap exactly fills bounds.
            postTranslate(bounds!!.left, bounds!!.top)
            postScale(scaleX, scaleY, bounds!!.left, bounds!!.top)
        }
        baseWidth = bounds!!.width().toInt()

        //Control
        showControls = false
        // 控制区域
        borderRect = RectF(bounds!!)
        // Turns the copy of bounds into the padded border; it must run once per reset, since each
        // call grows the border by another PADDING.
        updateBorderRect()

        iconBounds = Rect(0, 0, deleteIcon!!.width, deleteIcon!!.height)
        //删除图标
        deleteRect = RectF(
            borderRect!!.left - ICON_SIZE,
            borderRect!!.top - ICON_SIZE,
            borderRect!!.left + ICON_SIZE,
            borderRect!!.top + ICON_SIZE
        )
        //缩放图标
        zoomRect = RectF(
            borderRect!!.right - ICON_SIZE,
            borderRect!!.bottom - ICON_SIZE,
            borderRect!!.right + ICON_SIZE,
            borderRect!!.bottom + ICON_SIZE
        )
        //编辑图标
        designRect = RectF(
            borderRect!!.left - ICON_SIZE,
            borderRect!!.bottom - ICON_SIZE,
            borderRect!!.left + ICON_SIZE,
            borderRect!!.bottom + ICON_SIZE
        )

        //记录原始图标的位置
        zoomOrigin = RectF(zoomRect)
        deleteOrigin = RectF(deleteRect)
        designOrigin = RectF(designRect)

        // 应用初始旋转
        scaleAndRotate(0f, 0f, 0f, 0f)
        // The fresh matrix carries no rotation, so the stored angle is applied here without
        // changing rotation itself.
        matrix!!.postRotate(
            rotation,
            bounds!!.centerX(),
            bounds!!.centerY()
        )

    }

    // 绑定 bitmap 基本构成
    fun attachToShape(addBit: Bitmap, mirror: ShapeDTO, view: View?, own: Boolean) {
        shape = mirror
        this.mirror = false

        // 初始化缩放因子//根据缩放大小来算
        if (own) {
            originalWidth = addBit.width
            originalHeight = addBit.height
        }

        // 基础信息
        val dstWidth = addBit.width
        val dstHeight = addBit.height

        bitmap = addBit

        // 初始位置
        var tagLeft = Float.MAX_VALUE
        var tagTop = Float.MAX_VALUE

        mirror.point_list.forEach { (pointX, pointY) ->
            tagLeft = minOf(pointX.toFloat(), tagLeft)
            tagTop = minOf(pointY.toFloat(), tagTop)
        }

        // With an empty point_list, Float.MAX_VALUE.toInt() yields Int.MAX_VALUE for both
        // coordinates.
        var tagX = tagLeft.toInt()
        var tagY = tagTop.toInt()

        // Exact, case-sensitive match: a circle's corner moves up and left by its width, so a
        // smallest point (300, 400) with width 50 gives (250, 350).
        if(mirror.type == "circle"){
             tagX = tagLeft.toInt() - mirror.width.toInt()
             tagY = tagTop.toInt() - mirror.width.toInt()
        }

        //缩放
        // 缩放因子计算
        val scaleX = originalWidth * 1F / addBit.width
        val scaleY = originalHeight * 1F / addBit.height

        bounds = RectF(
            tagX.toFloat(),
            tagY.toFloat(),
            tagX + dstWidth * scaleX,
            tagY + dstHeight * scaleY
        )

        // 切换matrix考虑放大比例
        matrix = Matrix().apply {
            postTranslate(bounds!!.left, bounds!!.top)
            postScale(scaleX, scaleY, bounds!!.left, bounds!!.top)
        }
        baseWidth = bounds!!.width().toInt()

        //Control
        showControls = false
        // 控制区域
        borderRect = RectF(bounds!!)
        updateBorderRect()

        iconBounds = Rect(0, 0, deleteIcon!!.width, deleteIcon!!.height)
        //删除图标
        deleteRect = RectF(
            borderRect!!.left - ICON_SIZE,
            borderRect!!.top - ICON_SIZE,
            borderRect!!.left + ICON_SIZE,
            borderRect!!.top + ICON_SIZE
        )
        //缩放图标
        zoomRect = RectF(
            borderRect!!.right - ICON_SIZE,
            borderRect!!.bottom - ICON_SIZE,
            borderRect!!.right + ICON_SIZE,
            borderRect!!.bottom + ICON_SIZE
        )
        //编辑图标
        designRect = RectF(
            borderRect!!.left - ICON_SIZE,
            borderRect!!.bottom - ICON_SIZE,
            borderRect!!.left + ICON_SIZE,
            borderRect!!.bottom + ICON_SIZE
        )

        //记录原始图标的位置
        zoomOrigin = RectF(zoomRect)
        deleteOrigin = RectF(deleteRect)
        designOrigin = RectF(designRect)

        // 应用初始旋转
        scaleAndRotate(0f, 0f, 0f, 0f)
        matrix!!.postRotate(
            rotation,
            bounds!!.centerX(),
            bounds!!.centerY()
        )

    }

    /** True for a filled frame (attachToView), false for an empty shape (attachToShape). */
    fun isMirror() = mirror

    private fun updateBorderRect() {
        // Grows the rect in place, so callers first reset borderRect to bounds.
        borderRect!!.left -= PADDING
        borderRect!!.right += PADDING
        borderRect!!.top -= PADDING
        borderRect!!.bottom += PADDING
    }

    fun translate(dx: Float, dy: Float) {
        // 更新矩阵
        matrix!!.postTranslate(dx, dy)
        // The shape's points are ints: they move as far as the rounded bounds corner does, so
        // fractional moves add up instead of being cut off on each move.
        val pointDx = (bounds!!.left + dx).roundToInt() - bounds!!.left.roundToInt()
        // Example: left 10.4 moved by 0.3 gives round(10.7) minus round(10.4), so 1; a further 0.3
        // gives round(11.0) minus round(10.7), so 0; the points end one pixel along, as the
        // rounded corner does.
        val pointDy = (bounds!!.top + dy).roundToInt() - bounds!!.top.roundToInt()

        // 更新边界
        bounds!!.offset(dx, dy)
        // Everything moves together, including the shape's points.
        borderRect!!.offset(dx, dy)
        deleteRect!!.offset(dx, dy)
        zoomRect!!.offset(dx, dy)
        designRect!!.offset(dx, dy)

        // 同步平移形状顶点
        shape!!.point_list.forEach {
            it.x += pointDx
            it.y += pointDy
        }

        //原始图标的位置
        zoomOrigin!!.offset(dx, dy)
        deleteOrigin!!.offset(dx, dy)
        designOrigin!!.offset(dx, dy)

    }

    /**
     * x and y are the drag offset of the zoom handle; the handle's vector from the bounds centre
     * before and after the drag gives both the scale and the angle.
     */
    fun scaleAndRotate(downX: Float, downY: Float, x: Float, y: Float) {
        // 中心点
        val centerX = bounds!!.centerX()
        val centerY = bounds!!.centerY()

        // 原始向量
        val oldVec = PointF(zoomOrigin!!.centerX() - centerX, zoomOrigin!!.centerY() - centerY)

        // 当前向量
        val newVec = PointF(
            zoomOrigin!!.centerX() + x - centerX,
            zoomOrigin!!.centerY() + y - centerY
        )

        // 计算缩放因子
        val oldLen = sqrt(oldVec.x * oldVec.x + oldVec.y.toDouble() * oldVec.y).toFloat()
        val newLen = sqrt(newVec.x * newVec.x + newVec.y.toDouble() * newVec.y).toFloat()
        // Example: centre (500,500), handle (600,600), x=100, y=0 give oldVec (100,100) and newVec
        // (200,100), so lengths 141.4 and 223.6 and a scale of about 1.58.
        val scale = newLen / oldLen

        // 计算缩放后的宽度
        val scaledWidth = bounds!!.width() * scale

        // 缩放后的宽度不得小于初始宽度的 0.1 倍
        if (scaledWidth / baseWidth < 0.1f) {
            return
        }

        // 计算旋转角度
        val dot = oldVec.x * newVec.x + oldVec.y * newVec.y
        val denominator = oldLen * newLen
        var cosValue = dot.toDouble() / denominator
        // acos is defined only on [-1, 1]. Float rounding can push the ratio just outside that
        // range, so it is clamped back into it.
        if (cosValue > 1 || cosValue < -1) {
            LogUtil.logDebug("当前cos值:$cosValue")
            cosValue = cosValue.coerceIn(-1.0, 1.0)
        }

        // 应用缩放
        matrix!!.postScale(scale, scale, bounds!!.centerX(), bounds!!.centerY())

        // 更新原始大小 (from the unrounded bounds, so small steps are not lost to truncation)
        originalWidth = (bounds!!.width() * scale).roundToInt()
        originalHeight = (bounds!!.height() * scale).roundToInt()

        // 更新边界
        GeometryUtils.scaleRect(bounds!!, scale)
        // The border is rebuilt from the scaled bounds and padded once, rather than scaled itself,
        // so the padding stays PADDING wide.
        borderRect!!.set(bounds!!)
        updateBorderRect()

        // 更新控件位置
        zoomRect!!.offsetTo(borderRect!!.right - ICON_SIZE, borderRect!!.bottom - ICON_SIZE)
        deleteRect!!.offsetTo(borderRect!!.left - ICON_SIZE, borderRect!!.top - ICON_SIZE)
        designRect!!.offsetTo(borderRect!!.left - ICON_SIZE, borderRect!!.bottom - ICON_SIZE)

        // The origins are reset to unrotated corners before being rotated by the total rotation,
        // so earlier rotation is not applied twice.
        zoomOrigin!!.offsetTo(borderRect!!.right - ICON_SIZE, borderRect!!.bottom - ICON_SIZE)
        deleteOrigin!!.offsetTo(borderRect!!.left - ICON_SIZE, borderRect!!.top - ICON_SIZE)
        designOrigin!!.offsetTo(borderRect!!.left - ICON_SIZE, borderRect!!.bottom - ICON_SIZE)

        // 计算旋转方向
        val cross = oldVec.x * newVec.y - newVec.x * oldVec.y
        // The sign of the cross product gives the direction: in the example above, 100*100 -
        // 200*100 = -10000, and acos(0.9487) is 18.43°, so the angle is -18.43°.
        val sign = if (cross > 0) 1 else -1
        val angle = sign * Math.toDegrees(acos(cosValue)).toFloat()
        rotation += angle

        // The step angle is used here because the matrix already holds the earlier rotation, while
        // the origins below take the total.
        matrix!!.postRotate(angle, bounds!!.centerX(), bounds!!.centerY())

        // 旋转控制、原始不旋转的位置
        GeometryUtils.rotateRect(zoomOrigin!!, bounds!!.centerX(), bounds!!.centerY(), rotation)
        GeometryUtils.rotateRect(deleteOrigin!!, bounds!!.centerX(), bounds!!.centerY(), rotation)
        GeometryUtils.rotateRect(designOrigin!!, bounds!!.centerX(), bounds!!.centerY(), rotation)
    }
}
