package app

import android.content.Intent
import android.os.Looper
import com.xinlan.imageeditlibrary.editimage.EditImageActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.ResourceService
import java.io.File

/** Runs the main looper until the condition holds; background work (paging, Glide) goes on meanwhile. */
fun waitFor(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

/** Opens the page editor as the home screen does, with the resource service stand-in running. */
fun openEditor(source: String = "", output: File = File.createTempFile("page", ".png")): EditImageActivity {
    ResourceService.start()
    val intent = Intent().putExtra("file_path", source).putExtra("extra_output", output.path)
    val editor = Robolectric.buildActivity(EditImageActivity::class.java, intent).setup().get()
    waitFor("the page") { editor.j0() != null }
    return editor
}
