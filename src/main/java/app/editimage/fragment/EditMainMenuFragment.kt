/*
 * Builds the editor's main menu from an inflated layout with five tool buttons (mirror, mirror
 * template, stickers, bubble, text), each switching the editor to one tool panel. A click enters
 * through onClick, which drops it when the editor mode already matches that button, or when the
 * help mask takes the first click. Otherwise onMenuItemSelected highlights the button, hides every
 * overlay, calls leavePanel(), moves the activity's bottomGallery to a fixed page and tells that
 * panel's fragment to show. The button fields are filled in onActivityCreated from rootView, so
 * onCreateView must have run first.
 */
package app.editimage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xinlan.imageeditlibrary.R

class EditMainMenuFragment : EditImageBaseFragment(), View.OnClickListener {
    var rootView: View? = null
    private var btnConfirm: View? = null
    private var btnMirror: View? = null
    private var btnMirrorTemplate: View? = null
    private var btnStickers: View? = null
    private var btnBubble: View? = null
    private var btnText: View? = null
    private var btnOther: View? = null

    /**
     * Only the five tool buttons lose their background; a null selectedView leaves all five
     * unhighlighted.
     */
    fun updateSelection(selectedView: View?) {
        // 清除所有按钮的选中背景
        btnMirror?.background = null
        btnMirrorTemplate?.background = null
        btnText?.background = null
        btnBubble?.background = null
        btnStickers?.background = null
        // 给选中的按钮添加高亮背景
        if (selectedView != null) {
            // The highlight drawable is loaded through the activity as a context, so it needs the
            // fragment to be attached.
            selectedView.background = editActivity.getDrawable(R.drawable.menu_item_selected_background)
        }
        // 强制刷新View
        view?.invalidate()
    }
    /**
     * Overlays the activity returns as null are skipped by the safe calls, so a missing overlay is
     * not an error.
     */
    fun hideOperationViews() {
        // 隐藏所有操作视图
        editActivity.getTextOverlay()?.visibility = View.GONE
        editActivity.getStickerView()?.visibility = View.GONE
        editActivity.getMirrorView()?.visibility = View.GONE
        editActivity.getBubbleOverlay()?.visibility = View.GONE
        editActivity.getApplyView()?.visibility = View.GONE
    }

    /**
     * Highlighting and hiding run before the branch, so the panel opened next starts with every
     * overlay hidden. enterMirrorMode, for example, sets the mirror view back to VISIBLE.
     */
    fun onMenuItemSelected(selectedView: View?) {
        // 更新选中菜单项
        updateSelection(selectedView)
        // 隐藏所有操作视图
        hideOperationViews()
        // 根据选中的视图显示对应的操作视图
        if (selectedView === btnConfirm) {
            openMirrorPanel()
        } else if (selectedView === btnMirror) {
            editActivity.leavePanel()
            openStickerTypePanel()
        } else if (selectedView === btnMirrorTemplate) {
            editActivity.leavePanel()
            openMirrorTemplatePanel()
        } else if (selectedView === btnStickers) {
            editActivity.leavePanel()
            openStickersPanel()
        } else if (selectedView === btnBubble) {
            editActivity.leavePanel()
            openBubblePanel()
        } else if (selectedView === btnText) {
            editActivity.leavePanel()
            openTextPanel()
        }
    }

    fun getBtnMirrorTemplate(): View? = btnMirrorTemplate
    /**
     * Each open method sets a fixed gallery page before showing its panel: text 4, bubble 3,
     * sticker type 1, mirror template 2, and page 5 for both openMirrorPanel and
     * openStickersPanel. A null bottomGallery skips the page change, but the panel call still
     * runs.
     */
    private fun openTextPanel() {
        editActivity.bottomGallery?.currentItem = 4
        editActivity.getTextFragment()?.showPanel()
    }

    private fun openBubblePanel() {
        editActivity.bottomGallery?.currentItem = 3
        editActivity.getBubbleFragment()?.showPanel()
    }

    private fun openStickerTypePanel() {
        editActivity.bottomGallery?.currentItem = 1
        editActivity.getStickerTypeFragment()?.enterMirrorMode()
    }

    private fun openMirrorTemplatePanel() {
        editActivity.bottomGallery?.currentItem = 2
        editActivity.getTemplateFragment()?.showMirrorPanel()
    }

    private fun openMirrorPanel() {
        editActivity.bottomGallery?.currentItem = 5
        editActivity.applyPanel()
    }

    private fun openStickersPanel() {
        editActivity.bottomGallery?.currentItem = 5
        editActivity.getStickerFragment()?.showStickerPanel()
    }

    fun getBtnMirror(): View? {
        return btnMirror
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // rootView!! throws if onCreateView has not set it. Every listener is this fragment, so
        // all clicks go through onClick.
        btnMirror = rootView!!.findViewById(R.id.btn_mirror)
        btnMirrorTemplate = rootView!!.findViewById(R.id.btn_mirror_template)
        btnStickers = rootView!!.findViewById(R.id.btn_stickers)
        btnBubble = rootView!!.findViewById(R.id.btn_bubble)
        btnText = rootView!!.findViewById(R.id.btn_text)
        btnMirror?.setOnClickListener(this)
        btnMirrorTemplate?.setOnClickListener(this)
        btnStickers?.setOnClickListener(this)
        btnBubble?.setOnClickListener(this)
        btnText?.setOnClickListener(this)
        btnOther?.setOnClickListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent, the layout's root view has no parent to build layout params for, so
        // its layout attributes are dropped.
        rootView = inflater.inflate(R.layout.fragment_edit_image_main_menu, null)
        return rootView
    }

    /**
     * The editor's mode tells the open panel. A click on the button whose mode is already active (9, 10, 1, 8, 5)
     * is dropped, so its panel is not reopened.
     */
    override fun onClick(v: View) {
        // 已处于按钮对应的模式时忽略点击
        if ((v === btnMirror) && editActivity.mode == 9) {
            return
        }

        if ((v === btnMirrorTemplate) && editActivity.mode == 10) {
            return
        }

        if ((v === btnStickers) && editActivity.mode == 1) {
            return
        }

        if ((v === btnBubble) && editActivity.mode == 8) {
            return
        }

        if ((v === btnText) && editActivity.mode == 5) {
            return
        }

        // When hasUnappliedItems(v) is true, getHelpMask() must return a view. If its showIfFirstTime() is true, the click is consumed
        // and the menu stays as it is.
        if (editActivity.hasUnappliedItems(v)) {
            val helpMaskView = editActivity.getHelpMask()
            if (helpMaskView!!.showIfFirstTime()) {
                return
            }
        }

        // Reached only when no mode check matched and the help mask did not take the click.
        onMenuItemSelected(v)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * TAG is the fully qualified class name.
         */
        val TAG: String = EditMainMenuFragment::class.java.getName()
        fun newInstance(): EditMainMenuFragment {
            return EditMainMenuFragment()
        }
    }
}
