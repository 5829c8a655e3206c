/*
 * Shows a horizontal list of shape slices loaded page by page and drives the activity's mirror
 * view. applySlice scales a slice's shape to the view and adds it as a mirror. enterMirrorMode and
 * exitMirrorMode set the editor mode to 9 or 0 and pick the flipper child. renderMirrorBitmap
 * draws the mirror bank onto the page bitmap in a BankRenderTask, whose applyResult clears the
 * mirror view, passes the bitmap to the activity and leaves mirror mode. mirrorView is read from
 * the activity in onActivityCreated, so every method using mirrorView!! must run after that.
 */
package app.editimage.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editimage.feature.edit.task.BaseExportTask
import app.media.FlipperUtil
import app.media.ShapeBitmapFactory
import app.network.paging.SliceDataSourceFactory
import app.sticker.adapter.SliceAdapter
import app.common.LogUtil
import com.dorratro.network_module.dtos.SliceDTO
import com.xinlan.imageeditlibrary.R
import com.xinlan.imageeditlibrary.editimage.EditImageActivity
import com.xinlan.imageeditlibrary.editimage.view.MirrorView
import kotlin.math.min

// For shape bank image
class StickerTypeFragment : EditImageBaseFragment() {
    var rootView: View? = null
    var stickersList: RecyclerView? = null


    private var mirrorView: MirrorView? = null

    var stickerAdapter: SliceAdapter? = null

    private var placeholderTask: PlaceholderTask? = null

    private var renderTask: BankRenderTask? = null


    /**
     * The paged list loads slices from SliceDataSourceFactory in pages of 10. It is built when the
     * fragment is constructed and observed only once the view exists.
     */
    val slicesLiveData: LiveData<PagedList<SliceDTO>> = ArrayList<SliceDTO>().let {
        LivePagedListBuilder<Int, SliceDTO>(SliceDataSourceFactory(), 10).build()
    }
    abstract inner class PlaceholderTask : AsyncTask<Int?, Void?, Void>()

    private inner class BankRenderTask(activity: EditImageActivity?) : BaseExportTask(activity) {
        /**
         * After the render, the result goes to the activity and mirror mode ends, resetting mode to
         * 0.
         */
        override fun applyResult(result: Bitmap) {
            val mirrorView = this@StickerTypeFragment.mirrorView
            mirrorView!!.clearAll()
            editActivity.changePageBitmap(result, true)
            exitMirrorMode()
        }

        /**
         * postConcat appends transform to each element's stored matrix, so the element is drawn
         * with its own placement followed by transform, and the stored matrix stays changed. Each
         * bitmap is recycled right after drawing, so the bank cannot be drawn a second time;
         * applyResult then clears the mirror view.
         */
        override fun drawBanks(canvas: Canvas, transform: Matrix) {
            val mirrorView = this@StickerTypeFragment.mirrorView
            val bank = mirrorView!!.bank
            for (k in bank.keys) {
                val element = bank[k]
                if (element!!.matrix != null) {
                    element.matrix!!.postConcat(transform)
                }
                canvas.drawBitmap(
                    element.bitmap!!,
                    element.matrix!!,
                    null
                )
                if (element.bitmap != null) {
                    element.bitmap!!.recycle()
                }
            }
        }
    }

    fun renderMirrorBitmap() {
        // Any running render is cancelled first. An AsyncTask instance can execute only once, so
        // each render gets a new task, started with the current page bitmap.
        if (renderTask != null) {
            renderTask!!.cancel(true)
        }
        renderTask = BankRenderTask(editActivity)
        renderTask!!.execute(editActivity.getPageBitmap())
    }

    fun exitMirrorMode() {
        // mode is reset to 0 before the flipper call, so isMirrorMode() is evaluated after the
        // reset.
        editActivity.mode = 0
        mirrorView!!.visibility = View.GONE
        FlipperUtil.setChildByFlag(
            editActivity?.flipper!!,
            editActivity.isMirrorMode()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The layout is inflated without a parent and is returned as the fragment's view.
        rootView = inflater.inflate(R.layout.fragment_edit_image_sticker_type, null)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        if (placeholderTask != null) {
            placeholderTask!!.cancel(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun getMirrorView(): MirrorView? {
        return mirrorView
    }

    /**
     * mode = 9 is the value onClick checks to ignore a repeated mirror click. An empty bank shows the
     * child chosen by isMirrorMode(); otherwise child 2 is shown.
     */
    fun enterMirrorMode() {
        editActivity.mode = 9
        editActivity.getStickerTypeFragment()?.getMirrorView()?.visibility = View.VISIBLE
        if (mirrorView!!.bank.isEmpty()) {
            FlipperUtil.setChildByFlag(
                editActivity?.flipper!!,
                editActivity.isMirrorMode()
            )
        } else {
            FlipperUtil.setChildIfChanged(
                editActivity?.flipper!!,
                2
            )
        }
    }
    
    fun applySlice(slice: SliceDTO) {
        // Shapes are laid out on a 250-unit square and scaled by the smaller side ratio, so they
        // fit the view. For example, a 500×1000 view gives ratiox 2 and ratioy 4, so ratio is 2:
        // point (10, 25) becomes (20, 50) and width 100 becomes 200.
        val unitSideLength = 250f
        val ratiox = mirrorView!!.width / unitSideLength
        val ratioy = mirrorView!!.height / unitSideLength
        val ratio = min(ratioy, ratiox)

        val shapeDataDTO = slice.shape.deepCopy()
        for (point in shapeDataDTO.point_list) {
            // toInt() truncates, so with ratio 1.5 a point x of 3 becomes 4, not 4.5.
            point.x = (point.x * ratio).toInt()
            point.y = (point.y * ratio).toInt()
        }
        shapeDataDTO.width *= ratio
        // The bitmap is created from the scaled shape, and that same scaled shape is stored with
        // the mirror.
        mirrorView!!.addMirror(ShapeBitmapFactory.createShapeBitmap(context, shapeDataDTO), shapeDataDTO)
    }

    companion object {
        val TAG: String = StickerTypeFragment::class.java.getName()
        fun newInstance(): StickerTypeFragment {
            return StickerTypeFragment()
        }
    }

    fun prepareSlices() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This is the view the menu hides through getMirrorView() when switching panels.
        mirrorView = editActivity.getMirrorView()
        // rootView!! requires onCreateView to have run first.
        stickersList = rootView!!.findViewById(R.id.stickers_list)
        val llm = LinearLayoutManager(editActivity)
        llm.orientation = LinearLayoutManager.HORIZONTAL
        stickersList?.layoutManager = llm
        stickerAdapter = SliceAdapter(this)
        stickersList?.adapter = stickerAdapter
        prepareSlices()
        // The observer is bound to viewLifecycleOwner, so list updates stop when the view is
        // destroyed. Each new PagedList is logged, then submitted to the adapter.
        slicesLiveData.observe(viewLifecycleOwner, Observer { o ->
            LogUtil.logDebug( o.toString())
            stickerAdapter!!.submitList(o)
        })
    }
}
