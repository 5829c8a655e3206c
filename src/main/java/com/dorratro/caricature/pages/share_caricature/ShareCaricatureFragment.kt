/*
 * Share screen for the edited image. After the activity is created, the last editor output is
 * decoded off the main thread, wrapped by ImageShareLayout, padded and added to linearLayoutStart.
 * Save renders linearLayoutEnd to a PNG in a folder under the public Pictures directory, adds it
 * to the gallery, shows a toast and pops back. Back, whether from the title bar or from
 * MainActivity.onBackPressed, reopens the editor on the last output with request code 880, then
 * pops this screen. A new edit then brings the user back here through MainActivity.
 */
package com.dorratro.caricature.pages.share_caricature

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.drawToBitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.common.AppContextHolder
import app.common.ToastHelper
import app.binding.layout.ShareCaricatureFragmentBinding
import app.home.share.ImageShareLayout
import app.home.viewmodel.ListViewModel
import app.media.BitmapSaver
import app.media.FileUtils
import app.media.GalleryInserter
import com.dorratro.caricature.MainActivity
import com.dorratro.caricature.R
import com.xinlan.imageeditlibrary.editimage.EditImageActivity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ShareCaricatureFragment : Fragment() {

    private lateinit var binding: ShareCaricatureFragmentBinding

    /**
     * Assigned only when the loading coroutine finishes; reading it earlier throws.
     */
    private lateinit var caricatureView: View

    /**
     * Set in onActivityCreated, which onBackClick depends on. Calling onBackClick before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var navContr: NavController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ShareCaricatureFragmentBinding.inflate(inflater)

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val viewModel = ViewModelProvider(this).get(ListViewModel::class.java)

        binding.lifecycleOwner = this
        navContr = findNavController()

        // Decoding and layout building run on IO; only adding the view to the hierarchy happens on
        // Main. The work ends with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            // async followed by an immediate await simply waits for the IO work. decodeFile
            // returns null for a missing or undecodable file, and that null is passed to
            // buildImageLayout unchanged.
            caricatureView = async(context = Dispatchers.IO) { ImageShareLayout.buildImageLayout(this@ShareCaricatureFragment, BitmapFactory.decodeFile(EditImageActivity.getLastOutput())) }.await()
            caricatureView.setPadding(AppContextHolder.dpToPx(1f), AppContextHolder.dpToPx(1f), AppContextHolder.dpToPx(1f), AppContextHolder.dpToPx(1f))
            binding.linearLayoutStart.addView(caricatureView)
        }

        binding.btnShareSave.setOnClickListener {
            // The capture uses ARGB_8888 at 4 bytes per pixel, so a 1080x1920 view needs about 8.3
            // MB. This call sits before the try block.
            val bitmap = binding.linearLayoutEnd.drawToBitmap(Bitmap.Config.ARGB_8888)
            try {
                //文件对象
                val sdcardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                val dir = File(sdcardPath, "\u6f2b\u753b\u5feb\u5236")
                // The millisecond timestamp gives each save its own file name.
                val file = File(dir, "\u6f2b\u753b\u5feb\u5236-${System.currentTimeMillis()}.png")
                // check throws IllegalStateException when saving returns false, so the failure
                // toast is shown and the screen stays open.
                check(BitmapSaver.saveBitmap(bitmap, file.absolutePath))
                GalleryInserter.insertImageToGallery(context, file.absolutePath)
                ToastHelper.showToast(R.string.save_success)
                // The screen is popped only after the save, the gallery insert and the toast have
                // all succeeded.
                navContr.popBackStack()
            } catch (e: Exception) {
                ToastHelper.showToast(R.string.save_failed)
            }
        }

        // The cast assumes this fragment is hosted by MainActivity.
        val actionBarView = (activity as MainActivity).actionBarView
        actionBarView?.findViewById<LinearLayout>(R.id.linearLayout2)?.setOnClickListener {
            onBackClick()
        }
    }

    fun onBackClick() {
        // The editor is started and the 100 ms delay runs on IO. Only after both does the pop run
        // on Main, so this screen leaves the stack after the editor launch has been requested.
        CoroutineScope(Dispatchers.Main).launch {
            async(context = Dispatchers.IO) { EditImageActivity.start(activity!!, EditImageActivity.getLastOutput(), FileUtils.createCaricatureFile().absolutePath, 880)
                delay(100)
            }.await()
            navContr.popBackStack()
        }
    }
}
