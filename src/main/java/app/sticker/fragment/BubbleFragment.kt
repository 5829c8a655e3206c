/*
 * Lists speech bubbles from a paged source in a horizontal row. When one is tapped, it loads the
 * bubble's image with Glide and adds it to the bubble overlay as a movable item. The paged list is
 * built once per fragment and fed to the adapter while the fragment's view lives. The shared panel
 * base, given mode 8, shows the overlay and applies its items to the page.
 */
package app.sticker.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editimage.fragment.StickerPanelFragment
import app.network.paging.BubbleDataSourceFactory
import app.sticker.adapter.BubbleAdapter
import com.bumptech.glide.Glide
import com.dorratro.network_module.dtos.BubbleDTO
import com.xinlan.imageeditlibrary.R
import com.xinlan.imageeditlibrary.editimage.view.StickerView
import java.util.concurrent.ExecutionException

/**
 * Speech bubbles, listed ten a page; a tapped bubble goes onto the bubble overlay.
 */
class BubbleFragment : StickerPanelFragment(8) {
    var rootView: View? = null
    var adapter: BubbleAdapter? = null

    /**
     * Built with the fragment; loading starts once it is observed, and each new page list reaches
     * the adapter through submitList.
     */
    val loadBubbles: LiveData<PagedList<BubbleDTO>> =
        LivePagedListBuilder(BubbleDataSourceFactory(), 10).build()

    override fun overlay(): StickerView? = editActivity.getBubbleOverlay()

    fun onBubbleClick(url: String?) {
        // get() blocks until the image is loaded, so it runs off the main thread
        Thread {
            try {
                val bitmap: Bitmap? = Glide.with(this@BubbleFragment).asBitmap().load(url).submit().get()
                // addBitmap ignores a null bitmap, so a load that yields nothing adds no item.
                overlay()!!.addBitmap(bitmap)
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }.start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_edit_image_sticker_type, null)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val list: RecyclerView = rootView!!.findViewById(R.id.stickers_list)
        list.layoutManager = LinearLayoutManager(editActivity, RecyclerView.HORIZONTAL, false)
        adapter = BubbleAdapter(this)
        list.adapter = adapter
        // Observing with the view's lifecycle stops updates when the view is destroyed, so the
        // adapter is not fed after its list is gone.
        loadBubbles.observe(viewLifecycleOwner, { adapter!!.submitList(it) })
    }
}
