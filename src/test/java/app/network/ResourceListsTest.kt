package app.network

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.PictureDrawable
import android.provider.Settings
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.openEditor
import app.waitFor
import com.dorratro.network_module.base.BasicQuery
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ResourceListsTest {
    @Test
    fun panelsListTheServiceAndScrollingLoadsTheNextPage() {
        val editor = openEditor()
        val pastes = editor.getStickerFragment()!!.adapter!!
        waitFor("the four lists") {
            // Page one of the pastes holds at least 10 rows; the other three lists have fixed
            // sizes of 4, 4 and 3.
            pastes.itemCount >= 10 && editor.getStickerTypeFragment()!!.stickerAdapter!!.itemCount == 4 &&
                editor.getTemplateFragment()!!.adapter!!.itemCount == 4 && editor.getBubbleFragment()!!.adapter!!.itemCount == 3
        }

        // binding the rows near the end of page 1 asks for page 2: 12 pastes in all
        editor.getStickerFragment()!!.stickersList!!.scrollToPosition(9)
        waitFor("page 2 of the pastes") { pastes.itemCount == 12 }

        // bubble 1 is a PNG, shown through Glide; bubble 3 an SVG, shown through Sharp
        editor.bottomGallery!!.currentItem = 3
        val bubbles = editor.getBubbleFragment()!!.view as RecyclerView
        waitFor("the bubble thumbnails") {
            thumbnail(bubbles, 0)?.drawable is BitmapDrawable && thumbnail(bubbles, 2)?.drawable is PictureDrawable
        }
        // bound again with nothing else loading, the SVG row is still laid out and drawn with its picture
        thumbnail(bubbles, 2)!!.setImageDrawable(null)
        bubbles.adapter!!.notifyItemChanged(2)
        waitFor("the SVG thumbnail again") {
            thumbnail(bubbles, 2)?.let { it.drawable is PictureDrawable && !it.isLayoutRequested } == true
        }
    }

    @Test
    fun queriesNameTheDevice() {
        // The id is read from ANDROID_ID when BasicQuery is built, so it must be written first.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        assertEquals("9774d56d682e549c", BasicQuery().device_id)
    }

    /**
     * Null when the row is not laid out; each row's item view is itself the ImageView.
     */
    private fun thumbnail(list: RecyclerView, position: Int): ImageView? =
        list.findViewHolderForAdapterPosition(position)?.itemView as ImageView?
}
