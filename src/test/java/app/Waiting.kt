package app

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xinlan.imageeditlibrary.editimage.EditImageActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.ResourceService
import java.io.File

/** Runs the main looper until the condition holds; background work (paging, Glide) goes on meanwhile. */
fun waitFor(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // idle runs the tasks posted to the main thread, such as addBitmap's post and LiveData
        // deliveries, before each check.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // The condition is checked before the deadline, so a condition met at the last moment
        // still passes.
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        // The sleep gives background threads time to finish their work.
        Thread.sleep(20)
    }
}

/** Opens the page editor as the home screen does, with the resource service stand-in running. */
fun openEditor(source: String = "", output: File = File.createTempFile("page", ".png")): EditImageActivity {
    ResourceService.start()
    // An empty source gives a blank page sized by the layout.
    val intent = Intent().putExtra("file_path", source).putExtra("extra_output", output.path)
    val editor = Robolectric.buildActivity(EditImageActivity::class.java, intent).setup().get()
    // The blank page exists only after layout, so this waits for it.
    waitFor("the page") { editor.getPageBitmap() != null }
    return editor
}

/** A finger put down at (x, y) on the view, moved by (dx, dy), lifted. */
fun drag(view: View, x: Float, y: Float, dx: Float, dy: Float) = moves(view, x, y, dx, dy, 1)

/** A finger put down at (x, y), moved count times by (dx, dy), with a check after each move, lifted. */
fun moves(view: View, x: Float, y: Float, dx: Float, dy: Float, count: Int, afterEach: () -> Unit = {}) {
    val time = SystemClock.uptimeMillis()
    // Every event shares one downTime, so together they form a single gesture.
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    for (i in 1..count) {
        // Positions are absolute: move i is at x + dx·i. With dx 10 and count 3, the moves land
        // 10, 20 and 30 past x.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10L * i, MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i, 0))
        afterEach()
    }
    // UP comes at the last move's point, so it adds no movement.
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10L * (count + 1), MotionEvent.ACTION_UP, x + dx * count, y + dy * count, 0))
}

/** Taps the list's row once the list shows it. */
fun tapRow(list: RecyclerView, position: Int) {
    waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/** How many of the bitmap's pixels are dark. */
fun darkPixels(bitmap: Bitmap): Int {
    var dark = 0
    for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) {
        // A pixel is dark when its red is below 100 and its alpha is above 200, so transparent
        // pixels never count.
        if (Color.red(bitmap.getPixel(x, y)) < 100 && Color.alpha(bitmap.getPixel(x, y)) > 200) dark++
    }
    return dark
}

/**
 * The device's media store as this app uses it (legacy storage, rows named by their file path in
 * DATA); Robolectric's own fake models scoped storage and refuses DATA.
 */
class Gallery : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { rows.reversed().forEach { addRow(arrayOf(it.getAsString("_data"))) } }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.add(values!!)
        // The returned Uri ends with the row's 1-based position.
        return Uri.withAppendedPath(uri, rows.size.toString())
    }
    /**
     * Rows can never be removed or changed.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        val rows = mutableListOf<ContentValues>()

        fun install() {
            rows.clear()
            // Registered under the authority "media", the media store's own.
            Robolectric.buildContentProvider(Gallery::class.java).create("media")
        }
    }
}
