/*
 * Keeps a stack of ShapeSticker items in an insertion-ordered map. It draws them first to last and
 * routes touches to them last to first, so the item drawn on top is the one hit. A touch down
 * picks a mode from what it lands on: an item's delete icon, zoom icon, design icon, or a
 * non-transparent pixel of its body. Later move events translate or scale-and-rotate the selection
 * until up or cancel resets the mode. A touch down that does not delete moves the selected item to
 * the end of the map, which brings it to the top. The editor activity is launched for the selected
 * item from the design icon or the apply view.
 */
package com.xinlan.imageeditlibrary.editimage.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import app.common.LogUtil
import com.dorratro.network_module.dtos.ShapeDTO
import com.xinlan.imageeditlibrary.R
import com.xinlan.imageeditlibrary.editimage.EditImageActivity
import com.xinlan.imageeditlibrary.editimage.MirrorEditImageActivity
import app.editor.ShapeSticker
import app.media.FileUtils
import app.media.FlipperUtil
import app.media.GeometryUtils
import java.util.LinkedHashMap

/**
 * Canvas view that holds mirror and shape items, draws them in insertion order and routes touches
 * to the topmost item hit.
 */
class MirrorView : View {

    private var maskPaint: Paint = Paint()

    /**
     * Items are keyed by ids taken from lastId, and the map's iteration order is the draw order,
     * so the last entry is on top and hit-tested first. Keys start at 1 and are never reused,
     * because lastId only grows.
     */
    val bank: LinkedHashMap<Int, ShapeSticker> = linkedMapOf()
    private var lastId = 0

    private var editActivity : EditImageActivity? = null

    /**
     * 用户触摸的模式 0：无 1：移动镜像 2：点击删除按钮 3：缩放镜像
     */
    private var touchMode = 0

    private var selectedItem: ShapeSticker? = null
    private var lastX = 0f
    private var lastY = 0f

    /**
     * Shown when a mirror item is selected and hidden on deselect or delete. setUp wires its click
     * to launchMirrorEdit.
     */
    private var applyView: ImageView? = null

    /**
     * Key of selectedItem in bank. recordState keeps it in step when the item is re-keyed, and it
     * is passed to the editor activity.
     */
    private var selectedId = -1

    /**
     * Must run before touches arrive, because onTouchEvent dereferences applyView with !! on
     * deselect and delete. The cast requires the context to be an EditImageActivity.
     */
    fun setUp(context: Context) {
        applyView = (context as EditImageActivity).getApplyView()
        if (null != applyView) {
            applyView!!.setOnClickListener({ launchMirrorEdit() })
        }
    }

    /**
     * Every constructor calls this, so the view can only be created from an EditImageActivity
     * context; the cast fails otherwise.
     */
    private fun init(context: Context) {
        maskPaint.color = Color.RED
        maskPaint.alpha = 100
        this.editActivity = context as EditImageActivity
        this.touchMode = 0
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (key in bank.keys) {
            bank[key]!!.draw(canvas)
        }
    }

    /**
     * Wraps the bitmap as a mirror item through attachToView and stores it under the next id,
     * which puts it on top. The previously selected item hides its controls but stays in
     * selectedItem. Both arguments must be non-null.
     */
    public fun addMirror(tag: Bitmap?, dto: ShapeDTO?) {
        val topImage = ShapeSticker(context)
        topImage.attachToView(tag!!, dto!!, this, true)
        selectedItem?.showControls = false
        bank[++lastId] = topImage
        FlipperUtil.setChildIfChanged(editActivity?.flipper!!,2)
        invalidate()
    }

    /**
     * Same as addMirror, except the item is attached with attachToShape.
     */
    public fun addShape(tag: Bitmap?, dto: ShapeDTO?) {
        val topImage = ShapeSticker(context)
        topImage.attachToShape(tag!!, dto!!, this, true)
        selectedItem?.showControls = false
        bank[++lastId] = topImage
        FlipperUtil.setChildIfChanged(editActivity?.flipper!!,2)
        invalidate()
    }

    /**
     * Drops every item but leaves selectedItem and lastId alone, so new ids keep counting up.
     */
    fun clearAll(){
        bank.clear();
        invalidate();
    }

    /**
     * 处理镜像 内像素是否选中
     */
    public fun hitTestPixel(item: ShapeSticker?, x: Float, y: Float): Boolean {
        // 注解1 处理x,y相对镜像的坐标
        // 先反向旋转点，判断是否落在未旋转的图片
        // 由于是反向旋转，因此角度取反
        touchPoint.set(x, y)
        GeometryUtils.rotatePoint(touchPoint, item!!.bounds!!.centerX(), item.bounds!!.centerY(), -item.rotation)
        if (!item.bounds!!.contains(touchPoint.x, touchPoint.y)) {
            return false
        }
        // 旋转后的绝对坐标，转换为相对坐标
        // 1. 绝对坐标 扣除 图形 左、上偏移值
        // 2. 扣除参数 调整
        // 3. 此点才是相对图形的坐标（左上角为0点）
        val x1 = touchPoint.x - item.bounds!!.left - ShapeSticker.PADDING;
        val y1 = touchPoint.y - item.bounds!!.top - ShapeSticker.PADDING;


        // 拿到镜像 简化图像，缩放到实际绘制尺寸
        val bitmap = item.bitmap!!
        val drawRect = item.bounds
        // These are the scale factors from bitmap to drawn size. For example, bounds 200 wide over
        // a 100-pixel-wide bitmap gives 2, so the scaled copy is 200 wide and x1 indexes it
        // directly.
        val width = (drawRect!!.right - drawRect.left) / bitmap.width
        val height = (drawRect.bottom - drawRect.top) / bitmap.height
        var sx = width
        var sy = height
        var matrix = Matrix()
        matrix.setScale(sx, sy)
        // A scaled copy is built on every hit test. Its size matches the bounds, which is what the
        // x1/y1 range check compares against.
        val tempBitmap: Bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        LogUtil.logDebug("图片大小:" + tempBitmap.width + "*" + tempBitmap.height + "------点击位置(" + x + "," + y + ")------相对位置(" + x1 + "," + y1 + ")");
        if (x1 >= tempBitmap.width || x1 < 0 || y1 >= tempBitmap.height || y1 < 0) {
            // 超出图片尺寸
            return false
        }
        // 此点，才是相对镜像的左上角为0点的相对坐标。
        val pixel = tempBitmap.getPixel(x1.toInt(), y1.toInt())
        LogUtil.logDebug("点击处像素："+pixel);
        // Only a non-transparent pixel counts as a hit, so clear regions of an item let touches
        // fall through to items below it.
        return pixel != Color.TRANSPARENT
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Reused by hitTestPixel to hold the rotated touch position.
     */
    private val touchPoint = PointF(0f, 0f);

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Starts from the base View result, so handled can already be true before any item is hit.
        var handled = super.onTouchEvent(event)
        var touchedMirrorId = -1
        val action = event.action
        val x = event.x
        val y = event.y

        when (action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {

                // Items are checked from the top of the draw order down, so the item the user sees
                // is hit first; iterating over a copy keeps removals from disturbing the loop.
                for (entry in bank.entries.toList().asReversed()) {
                    val item: ShapeSticker? = bank[entry.key]
                    if (item!!.deleteRect?.contains(x, y) == true) {
                    }
                    // Each item runs these checks in order (delete, zoom, design icon, pixel), and
                    // the first match ends the loop. A hit anywhere on an upper item therefore
                    // wins over any icon of a lower one.
                    if (item!!.deleteRect?.contains(x, y)!! && item.isTouchable) {
                        /*点击是否在删除按钮上*/
                        this.touchMode = 2
                        // Removal waits until after the loop.
                        touchedMirrorId = entry.key.toInt()
                        break
                    }

                    if (item!!.zoomRect!!.contains(x, y) && item.isTouchable) {
                        /*点击是否在缩放按钮上*/
                        selectedItem?.showControls = false
                        selectedItem = item
                        selectedId = entry.key
                        selectedItem?.showControls = true

                        touchMode = 3
                        lastX = x
                        lastY = y
                        handled = true
                        break
                    }

                    // This branch sets neither touchMode nor handled, so the deselect block below
                    // then clears the selection and hides the apply view once the editor has been
                    // launched.
                    if (item!!.designRect!!.contains(x, y) && item.isTouchable) {
                        // The editor opens for the item whose icon was hit.
                        selectedItem = item
                        selectedId = entry.key
                        launchMirrorEdit();
                        break
                    }

                    if (hitTestPixel(item, x, y)) {


                        //点击是否在镜像上
                        //设置选中项
                        selectedItem?.showControls = false
                        selectedItem = item
                        selectedId = entry.key

                        selectedItem?.showControls = true
                        touchMode = 1
                        lastX = x
                        lastY = y


                        if (selectedItem!!.isMirror()) {
                            //非形状贴图才应用蒙版
                            applyView!!.setVisibility(View.VISIBLE)
                        }
                        handled = true
                        break
                    }
                }

                // Deselects when no item was hit, or when the matching branch left handled false.
                if (!handled && selectedItem != null && this.touchMode == 0) {
                    selectedItem?.showControls = false
                    selectedItem = null
                    applyView!!.setVisibility(View.GONE)
                    invalidate()
                }

                // Keys start at 1, so a positive touchedMirrorId means the delete branch matched.
                // When the last item goes, the flipper is set from the activity's mirror mode.
                if (touchedMirrorId > 0 && touchMode == 2) {
                    bank.remove(touchedMirrorId)
                    if (bank.isEmpty()) {
                        val mode = editActivity!!.isMirrorMode()
                        FlipperUtil.setChildByFlag(editActivity?.flipper!!,mode)
                    }
                    touchMode = 0
                    applyView!!.setVisibility(View.GONE)
                    invalidate()
                } else {
                    // Brings the selected item to the top of the stack.
                    recordState()
                }

                // Returning true from ACTION_DOWN is what lets the following move events reach
                // this view. Only body and zoom hits set it here.
                return handled
            }
            MotionEvent.ACTION_UP -> {
                // Ends any drag or scale; the selection stays.
                this.touchMode = 0
                return false
            }
            MotionEvent.ACTION_MOVE -> {

                // Mode 1 drags by the change since the last event. For example, last (100,100) and
                // now (110,95) translates by (10,-5).
                if (this.touchMode == 1) {
                    val dx = x - lastX
                    val dy = y - lastY
                    if (selectedItem != null) {
                        selectedItem!!.translate(dx, dy)
                        invalidate()
                    }
                    lastX = x
                    lastY = y
                } else if (touchMode == 3) {
                    val dx = x - lastX
                    val dy = y - lastY
                    if (selectedItem != null) {
                        // Receives the previous point and the delta. lastX/lastY are updated
                        // afterwards, so each move applies only its own step.
                        selectedItem!!.scaleAndRotate(lastX, lastY, dx, dy)
                        invalidate()
                    }
                    lastX = x
                    lastY = y
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                this.touchMode = 0
                return false
            }
            else -> return handled
        }
    }

    /**
     * 生成记录对象
     */
    fun recordState() {
        // Re-keys the selected item under a new id so it becomes the last entry. With bank {1:A,
        // 2:B, 3:C}, lastId 3 and A selected, A is removed and put back as 4, giving {2:B, 3:C,
        // 4:A}. Returns early if the item is already last.
        if (selectedItem != null) {
            if (selectedItem == bank.values.last()) {
                return
            }
            bank.remove(selectedId)
            lastId += 1;
            bank[lastId] = selectedItem!!
            selectedId = lastId
            invalidate()
        }
    }

    /**
     * 点击应用按钮时调用
     */
    private fun launchMirrorEdit() {
        // Requires a selection. Mirror items send their own bitmap to the editor, while shape
        // items send the icon_add drawable instead. The editor also gets a new file path from
        // FileUtils, the shape, the item's key and the mirror flag.
        if (selectedItem!!.isMirror()) {
            MirrorEditImageActivity.setPendingBitmap(selectedItem!!.bitmap)
        } else {
            MirrorEditImageActivity.setPendingBitmap(BitmapFactory.decodeResource(resources,
                    R.drawable.icon_add));
        }
        MirrorEditImageActivity.start(editActivity!!,FileUtils.createCaricatureFile().absolutePath, selectedItem!!.shape, selectedId, selectedItem!!.isMirror());
    }
}
