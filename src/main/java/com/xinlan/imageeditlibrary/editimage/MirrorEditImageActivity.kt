/*
 * Shows an image inside a mask view whose shape comes from the launch intent, lets the user swap
 * that image, and saves the masked result to an output path. A caller stores a bitmap in the
 * companion and then calls start. onCreate builds the views and then readIntent shows that bitmap.
 * Every later image goes through showBitmap, which records undo history and counts edits. Saving
 * runs SaveImageTask, which captures the mask view and writes it out. returnResult then hands the
 * paths back and finishes.
 */
package com.xinlan.imageeditlibrary.editimage

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.dorratro.network_module.dtos.ShapeDTO
import com.xinlan.imageeditlibrary.BaseActivity
import com.xinlan.imageeditlibrary.R
import com.xinlan.imageeditlibrary.editimage.view.MirrorCustomViewPager
import com.xinlan.imageeditlibrary.editimage.view.MirrorMaskView
import com.xinlan.imageeditlibrary.editimage.view.SelectImageBottomDrawer
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.MirrorImageViewTouch
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.MirrorImageViewTouchBase
import app.common.LogUtil
import app.editimage.fragment.EditFragment
import app.editimage.fragment.FragmentHelper
import app.editimage.widget.RedoUndoController
import app.media.BitmapSaver
import app.media.GalleryInserter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MirrorEditImageActivity : BaseActivity() {
    companion object {
        const val REQ_CHOOSE_IMAGE = 111
        const val REQ_BACKGROUND_IMAGE = 112

        /**
         * Process-wide slot shared between the caller and this screen. It must be set before
         * start, because readIntent reads it only when isChooseImage is true.
         */
        private var pendingBitmap: Bitmap? = null

        fun setPendingBitmap(bitmap: Bitmap?) {
            pendingBitmap = bitmap
        }

        /**
         * Packs the shape, output path and flag under the same extra keys that readIntent reads
         * back. The outcome reaches the caller's onActivityResult under requestCode.
         */
        fun start(
            activity: Activity,
            targetOutput: String?,
            mirror: ShapeDTO?,
            requestCode: Int,
            isChooseImage: Boolean
        ) {
            val intent = Intent(activity, MirrorEditImageActivity::class.java)
            intent.putExtra("mirror", mirror)
            intent.putExtra("extra_output", targetOutput)
            intent.putExtra("isChooseImage", isChooseImage)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var filePath: String? = null
    var outputPath: String? = null
        private set
    /**
     * Read by the REQ_BACKGROUND_IMAGE branch of onActivityResult, so it has to hold the chosen
     * image before that result arrives.
     */
    var imageUri: Uri? = null

    private var mainImage: MirrorImageViewTouch? = null
    private var guideline: Guideline? = null
    private var bottomGallery: MirrorCustomViewPager? = null
    private var bottomDrawer: SelectImageBottomDrawer? = null
    private var changeImageButton: ImageView? = null
    var maskView: MirrorMaskView? = null
        private set

    private var bannerFlipper: ViewFlipper? = null
    private var backButton: View? = null
    private var saveButton: View? = null
    private var applyButton: View? = null

    private var saveTask: SaveImageTask? = null
    private var loadTask: InitBitmapTask? = null
    private var galleryAdapter: BottomGalleryAdapter? = null
    private var editFragment: EditFragment? = null
    private var redoUndoController: RedoUndoController? = null

    var currentBitmap: Bitmap? = null
        private set
    private var mirrorShape: ShapeDTO? = null
    /**
     * Together with editCount this drives isUnchanged: a successful save sets it, and any recorded
     * edit clears it again.
     */
    private var saved = false
    var editCount = 0
        private set
    var chooseImage = false
    /**
     * Holds this screen for the dialog and task callbacks, which pass or finish it from inside
     * inner classes and lambdas.
     */
    private var activity: MirrorEditImageActivity? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.mirror_activity_image_edit)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Falls back to 0 when the platform exposes no status_bar_height dimen. The banner is then
        // padded by that height so it is not drawn under the translucent status bar.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusHeight = if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
        findViewById<View>(R.id.banner).setPadding(0, statusHeight, 0, 0)
        // This must run before readIntent, which dereferences maskView and changeImageButton with
        // !!.
        initViews()
        readIntent()
    }

    fun initViews() {
        activity = this
        val metrics = resources.displayMetrics
        val halfWidth = metrics.widthPixels / 2
        val halfHeight = metrics.heightPixels / 2
        bannerFlipper = findViewById(R.id.banner_flipper)
        bannerFlipper?.setInAnimation(this, R.anim.in_bottom_to_top)
        bannerFlipper?.setOutAnimation(this, R.anim.out_bottom_to_top)
        applyButton = findViewById(R.id.apply)
        applyButton?.setOnClickListener(ApplyClickListener())
        saveButton = findViewById(R.id.save_btn)
        saveButton?.setOnClickListener(SaveClickListener())
        changeImageButton = findViewById(R.id.change_image_btn)
        changeImageButton?.setOnClickListener { showBackgroundPicker() }
        mainImage = findViewById(R.id.main_image)
        backButton = findViewById(R.id.back_btn)
        backButton?.setOnClickListener { onBackPressed() }
        maskView = findViewById(R.id.mirror_mask_view)
        guideline = findViewById(R.id.guideline3)
        bottomGallery = findViewById(R.id.bottom_gallery)
        bottomDrawer = findViewById(R.id.bottomDrawer)

        FragmentHelper.prepare()
        galleryAdapter = BottomGalleryAdapter(supportFragmentManager)
        editFragment = EditFragment.newInstance()
        // The adapter reports a single page, whose fragment is the shared editFragment.
        bottomGallery?.setAdapter(galleryAdapter)

        // Wires undo and redo to the redo_uodo_panel view. showBitmap feeds it old/new bitmap
        // pairs.
        redoUndoController = RedoUndoController(this, findViewById(R.id.redo_uodo_panel))
    }

    fun readIntent() {
        mirrorShape = intent.getParcelableExtra("mirror")
        maskView!!.setMirror(mirrorShape)
        outputPath = intent.getStringExtra("extra_output")
        chooseImage = intent.getBooleanExtra("isChooseImage", false)
        if (chooseImage) {
            // Passing false keeps the starting image out of undo history and leaves editCount at
            // 0. A null pendingBitmap makes showBitmap return early, so nothing is displayed.
            showBitmap(pendingBitmap, false)
            changeImageButton!!.setVisibility(View.VISIBLE)
        }
    }

    fun showBackgroundPicker() {
        LogUtil.logDebug("选择背景")
        bottomDrawer!!.show()
    }

    fun showBottomGallery() {
        // Moves the guideline to 85% of the layout before revealing the gallery.
        guideline!!.setGuidelinePercent(0.85f)
        bottomGallery!!.setVisibility(View.VISIBLE)
    }

    fun recordEdit() {
        editCount++
        saved = false
    }

    /**
     * Ignores null. The view is reset only when the bitmap differs from the current one, but the
     * mask is redrawn in every case.
     */
    fun showBitmap(bitmap: Bitmap?, record: Boolean) {
        if (bitmap == null) return
        val previous = currentBitmap
        if (previous == null || previous != bitmap) {
            if (record) {
                // On the first image the old side of the pair is null. Each recorded swap also
                // makes editCount go up by one and marks the work unsaved.
                redoUndoController!!.record(currentBitmap, bitmap)
                recordEdit()
            }
            currentBitmap = bitmap
            // Clears the scroll, the base and support matrices and the pending matrix. Without
            // this, the new image would inherit the previous zoom and pan instead of being fitted
            // to the screen afresh.
            mainImage!!.scrollTo(0, 0)
            mainImage!!.baseMatrix.reset()
            mainImage!!.suppMatrix.reset()
            mainImage!!.pendingMatrix = null
            mainImage!!.setImageBitmap(currentBitmap)
            mainImage!!.setDisplayType(MirrorImageViewTouchBase.DisplayType.FIT_TO_SCREEN)
        }
        maskView!!.invalidate()
    }

    fun saveImage() {
        // Nothing is saved while no edit has been recorded. Any save still running is cancelled,
        // so only the newest task finishes.
        if (editCount <= 0) return
        saveTask?.cancel(true)
        saveTask = SaveImageTask()
        saveTask!!.execute(currentBitmap)
    }

    fun markSaved() {
        saved = true
    }

    /**
     * For example, two image swaps with no save give editCount 2 and saved false, so the result is
     * false and back press asks before leaving. After a successful save it becomes true.
     */
    val isUnchanged: Boolean
        get() = saved || editCount == 0

    /**
     * Reports whether any edit was recorded. It inserts outputPath into the gallery even when
     * editCount is 0, then finishes with RESULT_OK.
     */
    fun returnResult() {
        val intent = Intent()
        intent.putExtra("file_path", filePath)
        intent.putExtra("extra_output", outputPath)
        intent.putExtra("image_is_edit", editCount > 0)
        GalleryInserter.insertImageToGallery(this, outputPath)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CHOOSE_IMAGE) {
                // Takes the file path from the DATA column of the first row and decodes it from
                // disk. A pick with no row or no such column changes nothing.
                val selectedUri = data!!.data
                val projection = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = contentResolver.query(selectedUri, projection, null, null, null) ?: return
                val column = cursor.getColumnIndex(projection[0])
                val path = if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
                cursor.close()
                val bitmap = BitmapFactory.decodeFile(path ?: return)
                showBitmap(bitmap, true)
                // Returns the banner to its first child and refreshes the edit fragment so it sees
                // the new image.
                bannerFlipper!!.setDisplayedChild(0)
                chooseImage = true
                changeImageButton!!.visibility = View.VISIBLE
                editFragment!!.refresh()
            } else if (requestCode == REQ_BACKGROUND_IMAGE) {
                // Glide's submit().get() blocks, so it runs on IO. The view updates are switched
                // back to Main; the load ends with the activity, and a failed load changes nothing.
                lifecycleScope.launch(Dispatchers.IO) {
                    val bitmap = try {
                        Glide.with(this@MirrorEditImageActivity)
                            .asBitmap()
                            .load(imageUri)
                            .submit()
                            .get()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@launch
                    }
                    withContext(Dispatchers.Main) {
                        showBitmap(bitmap, true)
                        bannerFlipper!!.setDisplayedChild(0)
                        chooseImage = true
                        changeImageButton?.visibility = View.VISIBLE
                        editFragment?.refresh()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops both tasks so their callbacks do not act after destruction, and frees the
        // undo/redo history.
        loadTask?.cancel(true)
        saveTask?.cancel(true)
        redoUndoController?.release()
    }

    override fun onBackPressed() {
        // An open drawer takes the press first. The screen only tries to leave once the drawer is
        // closed.
        if (bottomDrawer!!.showing) {
            bottomDrawer!!.hide()
            return
        }
        // The fragment is told about the press before the unchanged check, whichever way the
        // screen then leaves.
        editFragment!!.backPressed()
        if (isUnchanged) {
            returnResult()
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.exit_without_save)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm) { _, _ -> activity!!.finish() }
                .setNegativeButton(R.string.cancel, CancelClickListener)
            val dialog = builder.create()
            dialog.show()
        }
    }

    inner class BottomGalleryAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {
        /**
         * Each time the pager builds the page, the fragment is handed the bitmap current at that
         * moment, and the main image is refitted.
         */
        override fun getItem(position: Int): Fragment {
            bottomGallery!!.setCurrentItem(7)
            editFragment!!.setBitmap(currentBitmap)
            mainImage!!.setDisplayType(MirrorImageViewTouchBase.DisplayType.FIT_TO_SCREEN)
            return editFragment!!
        }

        override fun getCount(): Int = 1
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the background write. The
     * loading dialog is dismissed on success, on failure and on cancellation.
     */
    inner class SaveImageTask : AsyncTask<Bitmap?, Void?, Boolean>() {
        private var progressDialog: Dialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = BaseActivity.createLoadingDialog(activity, R.string.saving_image, false)
            progressDialog?.show()
        }

        override fun doInBackground(vararg params: Bitmap?): Boolean {
            // An empty or null output path counts as a failed save, which shows the save_error
            // toast.
            if (TextUtils.isEmpty(outputPath)) return false
            // The saved image is whatever the mask view captures, not the bitmap passed to
            // execute.
            val bitmap = maskView!!.captureMaskedBitmap()
            return BitmapSaver.saveBitmap(bitmap, outputPath)
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            progressDialog!!.dismiss()
            // Only a successful write marks the work saved and returns. A failed write keeps the
            // screen open with its edits.
            if (result) {
                markSaved()
                returnResult()
            } else {
                Toast.makeText(activity, R.string.save_error, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onCancelled(result: Boolean) {
            super.onCancelled(result)
            progressDialog!!.dismiss()
        }

        override fun onCancelled() {
            super.onCancelled()
            progressDialog!!.dismiss()
        }
    }

    inner class InitBitmapTask : AsyncTask<String?, Void?, Bitmap?>() {
        override fun doInBackground(vararg params: String?): Bitmap? {
            throw AbstractMethodError()
        }
    }

    inner class ApplyClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // no-op
        }
    }

    inner class SaveClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // With no recorded edits the screen returns at once, without writing a file.
            if (editCount == 0) {
                returnResult()
            } else {
                saveImage()
            }
        }
    }

    /**
     * A single shared listener. Cancelling just dismisses the discard dialog.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

}
