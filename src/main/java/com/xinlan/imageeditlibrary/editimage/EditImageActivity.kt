/*
 * Hosts the page being edited. It loads the page from the path passed in, or makes a white page
 * the size of the view. Panels are shown in a bottom pager, and mode records which panel's overlay
 * is open. Apply and back dispatch on mode to that panel's fragment, which draws its items into
 * the page and calls changePageBitmap, where each recorded change raises editCount. Save writes
 * the page only when editCount is above zero, then returns both paths and an edited flag to the
 * caller.
 */
package com.xinlan.imageeditlibrary.editimage

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.editimage.fragment.AddTextFragment
import app.editimage.fragment.EditMainMenuFragment
import app.editimage.fragment.StickerFragment
import app.editimage.fragment.StickerTypeFragment
import app.editimage.fragment.TemplateFragment
import app.media.BitmapSaver
import app.sticker.fragment.BubbleFragment
import com.xinlan.imageeditlibrary.BaseActivity
import com.xinlan.imageeditlibrary.R
import com.xinlan.imageeditlibrary.editimage.view.MirrorCustomViewPager
import com.xinlan.imageeditlibrary.editimage.view.MirrorView
import com.xinlan.imageeditlibrary.editimage.view.OperationHelpMaskView
import com.xinlan.imageeditlibrary.editimage.view.StickerView

/**
 * The page editor: the page with the panels' overlays on top, the banner (0 back and save,
 * 1 a panel's back, 2 apply) and the bottom pager of panels (0 menu, 1 frames, 2 templates,
 * 3 bubbles, 4 text, 5 stickers). mode tells the open panel: 0 none, 1 stickers, 5 text,
 * 8 bubbles, 9 frames, 10 templates.
 */
class EditImageActivity : BaseActivity() {
    companion object {
        /**
         * Kept in the companion, so it outlives this activity and can be read after the editor
         * closes; it is set only after a successful write.
         */
        private var lastOutput: String? = null

        /** The output path of the last saved page. */
        fun getLastOutput(): String? = lastOutput

        /** Opens the editor on srcPath (empty: a blank page); the page is saved to outPath. */
        fun start(activity: Activity, srcPath: String?, outPath: String?, requestCode: Int) {
            val intent = Intent(activity, EditImageActivity::class.java)
            // The same keys are read back in onCreate and save; file_path and extra_output are
            // also echoed in the result.
            intent.putExtra("file_path", srcPath)
            intent.putExtra("extra_output", outPath)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    var bottomGallery: MirrorCustomViewPager? = null
    var flipper: ViewFlipper? = null
    var mode = 0

    private var mainImage: ImageView? = null
    private var page: Bitmap? = null
    private var editCount = 0
    private var mirrorView: MirrorView? = null
    private var stickerView: StickerView? = null
    private var bubbleOverlay: StickerView? = null
    private var textOverlay: StickerView? = null
    private var applyView: ImageView? = null
    private var helpMask: OperationHelpMaskView? = null

    /**
     * The panels are created with the activity and kept for its life. The pager's positions follow
     * the list order below, and applyPanel and leavePanel reach the panels through these fields
     * rather than through the pager.
     */
    private val stickerTypeFragment = StickerTypeFragment.newInstance()
    private val templateFragment = TemplateFragment.create()
    private val bubbleFragment = BubbleFragment()
    private val textFragment = AddTextFragment()
    private val stickerFragment = StickerFragment.create()
    private val panels: List<Fragment> = listOf(
        EditMainMenuFragment.newInstance(), stickerTypeFragment, templateFragment, bubbleFragment, textFragment, stickerFragment
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_edit)
        flipper = findViewById(R.id.banner_flipper)
        mainImage = findViewById(R.id.main_image)
        mirrorView = findViewById(R.id.mirror_view)
        stickerView = findViewById(R.id.sticker_panel)
        bubbleOverlay = findViewById(R.id.bubble_panel)
        textOverlay = findViewById(R.id.text_panel)
        applyView = findViewById(R.id.frame_btn)
        helpMask = findViewById(R.id.help_mask)
        mirrorView!!.setUp(this)
        findViewById<View>(R.id.back_btn).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.panel_back_btn).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.apply).setOnClickListener { applyPanel() }
        findViewById<View>(R.id.save_btn).setOnClickListener { save() }

        val source = intent.getStringExtra("file_path")
        if (source.isNullOrEmpty()) {
            // A blank page needs the view's size, so it is made after the first layout; until then
            // getPageBitmap returns null.
            mainImage!!.doOnLayout {
                val blank = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                blank.eraseColor(Color.WHITE)
                changePageBitmap(blank, false)
            }
        } else {
            // Not recorded, so opening a picture alone leaves editCount at 0.
            changePageBitmap(BitmapFactory.decodeFile(source), false)
        }

        bottomGallery = findViewById(R.id.bottom_gallery)
        // A limit of size - 1 keeps all six panels attached, so each panel's view and state
        // survive paging away from it.
        bottomGallery!!.offscreenPageLimit = panels.size - 1
        bottomGallery!!.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = panels[position]

            override fun getCount(): Int = panels.size
        }
    }

    /**
     * True whenever any panel is open, not only frames; the overlays pass it to the banner to pick
     * its child.
     */
    fun isMirrorMode(): Boolean = mode != 0

    fun getTextOverlay(): StickerView? = textOverlay
    fun getStickerView(): StickerView? = stickerView
    fun getMirrorView(): MirrorView? = mirrorView
    fun getBubbleOverlay(): StickerView? = bubbleOverlay
    fun getApplyView(): ImageView? = applyView
    fun getHelpMask(): OperationHelpMaskView? = helpMask
    fun getTextFragment(): AddTextFragment? = textFragment
    fun getBubbleFragment(): BubbleFragment? = bubbleFragment
    fun getStickerTypeFragment(): StickerTypeFragment? = stickerTypeFragment
    fun getTemplateFragment(): TemplateFragment? = templateFragment
    fun getStickerFragment(): StickerFragment? = stickerFragment
    fun getPageBitmap(): Bitmap? = page

    /** Shows bitmap as the page; record counts it as an edit. */
    fun changePageBitmap(bitmap: Bitmap, record: Boolean) {
        page = bitmap
        mainImage!!.setImageBitmap(bitmap)
        // Only recorded changes count, so the initial or blank page alone never makes save write
        // or back ask for confirmation.
        if (record) editCount++
    }

    /** Applies the open panel's items to the page. */
    fun applyPanel() {
        // Any other mode, including 0, does nothing. Frames (9) render through their own method
        // rather than startExport.
        when (mode) {
            1 -> getStickerFragment()?.startExport()
            5 -> getTextFragment()?.startExport()
            8 -> getBubbleFragment()?.startExport()
            9 -> getStickerTypeFragment()?.renderMirrorBitmap()
            10 -> getTemplateFragment()?.startExport()
        }
    }

    /** Leaves the open panel; its items stay on its hidden overlay until it opens again. */
    fun leavePanel() {
        // The overlay panels reset mode to 0 inside restoreMainView, and their overlays are
        // hidden, not cleared.
        when (mode) {
            1 -> getStickerFragment()?.restoreMainView()
            5 -> getTextFragment()?.restoreMainView()
            8 -> getBubbleFragment()?.restoreMainView()
            9 -> getStickerTypeFragment()?.exitMirrorMode()
            10 -> getTemplateFragment()?.restoreMainView()
        }
    }

    /** True when the open panel holds items not applied yet; v is the button of another panel. */
    fun hasUnappliedItems(v: View): Boolean {
        // Frames and templates share the mirror view's items; any other mode, including 0, has
        // nothing pending.
        val items = when (mode) {
            1 -> stickerView!!.bank
            5 -> textOverlay!!.bank
            8 -> bubbleOverlay!!.bank
            9, 10 -> mirrorView!!.bank
            else -> return false
        }
        return items.isNotEmpty()
    }

    /** The frame editor's result: requestCode is the frame's key, extra_output its picture. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A key missing from the bank, a cancelled result, a missing path or an undecodable file
        // each leave the frame as it was.
        val frame = mirrorView!!.bank[requestCode] ?: return
        val output = data?.getStringExtra("extra_output")
        if (resultCode != Activity.RESULT_OK || output == null) return
        val picture = BitmapFactory.decodeFile(output) ?: return
        // The frame keeps its own shape and takes the new picture, and the redraw shows it at
        // once.
        frame.attachToView(picture, frame.shape!!, mirrorView!!, false)
        mirrorView!!.invalidate()
    }

    private fun save() {
        val output = intent.getStringExtra("extra_output")
        // With no edits nothing is written and lastOutput is unchanged, but the result still
        // reports RESULT_OK with image_is_edit false.
        if (editCount > 0) {
            // A failed write shows a message and keeps the editor open with no result set.
            if (!BitmapSaver.saveBitmap(page!!, output)) {
                Toast.makeText(this, R.string.save_error, Toast.LENGTH_SHORT).show()
                return
            }
            lastOutput = output
        }
        val result = Intent()
        result.putExtra("file_path", intent.getStringExtra("file_path"))
        result.putExtra("extra_output", output)
        result.putExtra("image_is_edit", editCount > 0)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun onBackPressed() {
        // Back first closes any open panel and returns the pager to the menu. Only at the menu
        // with no panel open does it ask before discarding edits, or simply close when there are
        // none.
        if (mode != 0 || bottomGallery!!.currentItem != 0) {
            leavePanel()
            bottomGallery!!.currentItem = 0
        } else if (editCount > 0) {
            AlertDialog.Builder(this)
                .setMessage(R.string.exit_without_save)
                .setPositiveButton(R.string.confirm) { _, _ -> finish() }
                .setNegativeButton(R.string.cancel, null)
                .show()
        } else {
            super.onBackPressed()
        }
    }
}
