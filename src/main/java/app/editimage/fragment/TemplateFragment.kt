/*
 * Shows a horizontal, paged list of templates and lays a chosen template's shapes onto the
 * activity's MirrorView, then merges them into the page bitmap on export. onActivityCreated takes
 * the MirrorView from the activity, sets up the list with TemplateAdapter, and feeds each page of
 * the LiveData to it. applyTemplate scales a copy of the template to fit the view and adds one
 * bitmap per shape. showMirrorPanel sets mode 10 and shows the view, and startExport runs
 * ExportTask, which draws every shape, swaps in the result and calls restoreMainView. mirrorView
 * is read with !!, so onActivityCreated must run first.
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
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.paging.TemplateDataSourceFactory
import app.sticker.adapter.TemplateAdapter
import app.editor.ShapeSticker
import app.editimage.feature.edit.task.BaseExportTask
import app.media.FlipperUtil
import app.media.ShapeBitmapFactory
import com.dorratro.network_module.dtos.TemplateDTO
import com.xinlan.imageeditlibrary.R
import com.xinlan.imageeditlibrary.editimage.EditImageActivity
import com.xinlan.imageeditlibrary.editimage.view.MirrorView

class TemplateFragment : EditImageBaseFragment() {

    var rootView: View? = null

    var stickersList: RecyclerView? = null
    /**
     * Taken from the activity in onActivityCreated; applyTemplate, the panel methods and the
     * export all act on it.
     */
    var mirrorView: MirrorView? = null

    internal inner class LoadTask : AsyncTask<Int, Void, Void>() {
        protected override fun doInBackground(vararg params: Int?): Void? {
            return null
        }
    }

    var adapter: TemplateAdapter? = null

    /**
     * 加载贴图资源task
     *
     */
    private var loadTask: LoadTask? = null

    /**
     * 贴图导出task
     *
     */
    private var exportTask: ExportTask? = null

    /**
     * 贴图导出类
     *
     *
     */
    internal inner class ExportTask(activity: EditImageActivity?) :
        BaseExportTask(activity) {
        /**
         * Each shape's matrix is post-concatenated with m, so m maps the shape's placement onto
         * the canvas, and the shape keeps that changed matrix. After drawing, each bitmap is
         * recycled, and applyResult then clears the bank.
         */
        override fun drawBanks(canvas: Canvas, m: Matrix) {
            for (index in mirrorView!!.bank.keys) {
                val bank: ShapeSticker? = mirrorView!!.bank[index]
                bank!!.matrix?.postConcat(m)
                canvas.drawBitmap(bank.bitmap!!, bank.matrix!!, null)
                bank.bitmap?.recycle()
            }
        }

        /**
         * Order: shapes are cleared, the merged bitmap replaces the page through the activity,
         * then the panel closes.
         */
        override fun applyResult(result: Bitmap) {
            mirrorView!!.clearAll()
            editImageActivity().changePageBitmap(result, true)
            restoreMainView()
        }
    }

    /**
     * 初始化数据
     */
    private fun initData() {}
    /**
     * Any earlier export task is cancelled before a new one replaces it; the new task receives the
     * activity's current page bitmap.
     */
    fun startExport() {
        if (exportTask != null) {
            exportTask!!.cancel(true)
        }
        exportTask = ExportTask(editImageActivity())
        exportTask!!.execute(editImageActivity().getPageBitmap())
    }

    /**
     * 回到主菜单
     */
    fun restoreMainView() {
        // showMirrorPanel sets mode to 10, and leaving the panel sets it back to 0.
        editImageActivity().mode = 0
        mirrorView!!.visibility = View.GONE
        FlipperUtil.setChildByFlag(editImageActivity()?.flipper!!, editImageActivity().isMirrorMode())
    }

    /**
     * 显示贴图操作panel
     */
    fun showMirrorPanel() {
        editImageActivity().mode = 10
        editImageActivity().getTemplateFragment()?.mirrorView?.visibility = View.VISIBLE

        // With no banks the flipper goes to the child chosen by isMirrorMode(). Otherwise it goes to child 2.
        if (mirrorView!!.bank.isEmpty()) {
            FlipperUtil.setChildByFlag(editImageActivity()?.flipper!!, editImageActivity().isMirrorMode())
        } else {
            FlipperUtil.setChildIfChanged(editImageActivity()?.flipper!!, 2)
        }
    }

    val templates = ArrayList<TemplateDTO>()

    /**
     * Paged LiveData of templates in pages of 10 from TemplateDataSourceFactory, built when the
     * fragment is constructed.
     */
    val loadTemplate: LiveData<PagedList<TemplateDTO>> =
        LivePagedListBuilder(TemplateDataSourceFactory(), 10).build()

    /**
     * Fits the template inside mirrorView while keeping its shape: scale is the smaller of the
     * width and height ratios, and dx and dy centre the scaled result. Example: with scale 2, a
     * 400-wide template in a 1000-wide view gets dx = (1000 - 800) / 2 = 100, so a point at x 50
     * moves to 200.
     */
    fun applyTemplate(oldTemplate: TemplateDTO){
        // The points below are rewritten in place, so the changes land on the object returned by
        // deepCopy rather than directly on oldTemplate.
        val template = oldTemplate.deepCopy()
        val scale = (mirrorView!!.width / template.width).toFloat()
                .coerceAtMost((mirrorView!!.height / template.height).toFloat())
        val dx = (mirrorView!!.width - template.width * scale) / 2
        val dy = (mirrorView!!.height - template.height * scale) / 2
        for (shape in template.shapes!!) {
            for (point in shape.point_list) {
                // Scaled and offset values are truncated to Int.
                point.y = (point.y * scale + dy).toInt()
                point.x = (point.x * scale + dx).toInt()
            }
            // Width is a size, so it is scaled but gets no offset.
            shape.width = shape.width * scale
            // Each shape gets its own bitmap, added to the view together with the shape.
            mirrorView!!.addShape(ShapeBitmapFactory.createShapeBitmap(requireContext(), shape), shape)
        }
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
        // Uses the same layout as StickerFragment, which holds the stickers_list RecyclerView; a
        // null parent leaves attaching to the fragment.
        rootView = inflater.inflate(R.layout.fragment_edit_image_sticker_type, null)
        return rootView
    }

    /**
     * The observer is tied to viewLifecycleOwner, so it stops with the view and a recreated view
     * subscribes again.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mirrorView = editImageActivity().getMirrorView()
        stickersList = rootView!!.findViewById(R.id.stickers_list)

        val manager = LinearLayoutManager(editImageActivity())
        manager.setOrientation(RecyclerView.HORIZONTAL)
        stickersList?.setLayoutManager(manager)
        adapter = TemplateAdapter(this@TemplateFragment)
        stickersList?.setAdapter(adapter)
        initData()
        loadTemplate.observe(viewLifecycleOwner, { t: PagedList<TemplateDTO>? ->
            adapter!!.submitList(t)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (loadTask != null) {
            loadTask!!.cancel(true)
        }
    }

    companion object {
        val TAG = TemplateFragment::class.java.name

        /**
         * Returns a new fragment with no arguments.
         */
        fun create(): TemplateFragment {
            return TemplateFragment()
        }
    }

}
