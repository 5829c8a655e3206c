/*
 * Shows a horizontal, paged list of stickers, loads a chosen sticker's bitmap into the activity's
 * StickerView, and merges all placed stickers into the page bitmap on export. onActivityCreated
 * takes the StickerView from the activity, sets up the list with PasteAdapter, and observes the
 * paged LiveData so each page goes to the adapter. loadSticker adds bitmaps to the view, and
 * showStickerPanel sets mode 1 and shows the view. startExport runs ExportTask, whose drawBanks
 * draws every sticker and whose applyResult swaps in the merged bitmap and calls restoreMainView.
 * stickerView is shared state read with !!, so onActivityCreated must run before these methods.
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
import app.common.LogUtil
import app.network.paging.PasteDataSourceFactory
import app.sticker.adapter.PasteAdapter
import app.editor.ShapeSticker
import app.editimage.feature.edit.task.BaseExportTask
import app.media.FlipperUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.dorratro.network_module.dtos.PasteDTO
import com.xinlan.imageeditlibrary.R
import com.xinlan.imageeditlibrary.editimage.EditImageActivity
import com.xinlan.imageeditlibrary.editimage.view.StickerView
import java.util.concurrent.ExecutionException

class StickerFragment : EditImageBaseFragment() {

    /**
     * Inflated in onCreateView and kept so onActivityCreated can find the list inside it; null
     * before that.
     */
    var rootView: View? = null

    var stickersList: RecyclerView? = null
    /**
     * Not created here but taken from the activity in onActivityCreated, so stickers added here
     * are the ones the activity shows.
     */
    var stickerView: StickerView? = null

    internal inner class LoadTask : AsyncTask<Int, Void, Void>() {
        protected override fun doInBackground(vararg params: Int?): Void? {
            return null
        }
    }

    var adapter: PasteAdapter? = null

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
         * Each sticker's own matrix is post-concatenated with m, so m is applied after the
         * sticker's placement, and the sticker keeps the changed matrix. After drawing, the
         * sticker bitmap is recycled, and applyResult then clears the whole bank.
         */
        override fun drawBanks(canvas: Canvas, m: Matrix) {
            for (index in stickerView!!.bank.keys) {
                val bank: ShapeSticker? = stickerView!!.bank[index]
                bank!!.matrix?.postConcat(m)
                canvas.drawBitmap(bank.bitmap!!, bank.matrix!!, null)
                bank.bitmap?.recycle()
            }
        }

        /**
         * Order: stickers are cleared, the merged bitmap replaces the page through the activity,
         * then the panel returns to the main menu.
         */
        override fun applyResult(result: Bitmap) {
            stickerView!!.clearAll()
            editImageActivity().changePageBitmap(result, true)
            restoreMainView()
        }
    }

    /**
     * 初始化数据
     */
    private fun initData() {}
    /**
     * Any earlier export task is cancelled before a new one replaces it; the new task is given the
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
        editImageActivity().mode = 0
        stickerView!!.visibility = View.GONE
        // Same flipper choice that showStickerPanel makes when there are no stickers.
        FlipperUtil.setChildByFlag(editImageActivity()?.flipper!!, editImageActivity().isMirrorMode())
    }

    /**
     * 显示贴图操作panel
     */
    fun showStickerPanel() {
        // mode is 1 while this panel is shown. restoreMainView sets it back to 0.
        editImageActivity().mode = 1
        editImageActivity().getStickerFragment()?.stickerView?.visibility = View.VISIBLE

        // With no stickers the flipper goes to the child chosen by isMirrorMode(). Otherwise it goes to child
        // 2.
        if (stickerView!!.bank.isEmpty()) {
            FlipperUtil.setChildByFlag(editImageActivity()?.flipper!!, editImageActivity().isMirrorMode())
        } else {
            FlipperUtil.setChildIfChanged(editImageActivity()?.flipper!!, 2)
        }
    }

    /**
     * Built when the fragment is constructed, so each instance has its own paged LiveData, with
     * pages of 10 from PasteDataSourceFactory.
     */
    val loadTemplate: LiveData<PagedList<PasteDTO>> =
        LivePagedListBuilder(PasteDataSourceFactory(), 10).build()

    val stickers = ArrayList<PasteDTO>()

    /**
     * Glide's submit().get() blocks until the bitmap is ready, so it runs on a new thread. On an
     * execution failure or interrupt the stack trace is printed and no sticker is added.
     */
    fun loadSticker(path: String?) {
        Thread(object : Runnable {
            override fun run() {
                val futureTarget: FutureTarget<Bitmap?>
                try {
                    futureTarget =
                        Glide.with(this@StickerFragment)
                            .asBitmap()
                            .load(path).submit()
                    val bitmap: Bitmap? = futureTarget.get()
                    stickerView!!.addBitmap(bitmap)
                } catch (e: ExecutionException) {
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }).start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.logDebug("onCreate")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        LogUtil.logDebug("onCreateView")
        // Inflated with a null parent, so the view is not attached here; it is returned for the
        // fragment to host.
        rootView = inflater.inflate(R.layout.fragment_edit_image_sticker_type, null)
        return rootView
    }

    /**
     * Runs once the activity exists, so its StickerView can be fetched. The observer is tied to
     * viewLifecycleOwner, so it stops with the view and a recreated view subscribes again.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtil.logDebug("onActivityCreated")
        stickerView = editImageActivity().getStickerView()
        stickersList = rootView!!.findViewById(R.id.stickers_list)

        val manager = LinearLayoutManager(editImageActivity())
        manager.setOrientation(RecyclerView.HORIZONTAL)
        stickersList?.setLayoutManager(manager)
        adapter = PasteAdapter(this@StickerFragment)
        stickersList?.setAdapter(adapter)
        initData()
        loadTemplate.observe(viewLifecycleOwner, { o: PagedList<PasteDTO> ->
            adapter!!.submitList(o)
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        if (loadTask != null) {
            loadTask!!.cancel(true)
        }
    }

    companion object {
        val TAG = StickerFragment::class.java.name

        /**
         * Returns a new fragment with no arguments.
         */
        fun create(): StickerFragment {
            return StickerFragment()
        }
    }

}
