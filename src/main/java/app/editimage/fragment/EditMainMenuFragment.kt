package app.editimage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xinlan.imageeditlibrary.R

/**
 * Bottom menu of the editor. Each click highlights one button, hides every operation view, then
 * opens the panel for that button.
 */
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
     * Only these five buttons lose their background, and a null selection leaves all five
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
            selectedView.background = editActivity.getDrawable(R.drawable.menu_item_selected_background)
        }
        // 强制刷新View
        view?.invalidate()
    }
    fun hideOperationViews() {
        // 隐藏所有操作视图
        editActivity.W()?.visibility = View.GONE
        editActivity.h0()?.visibility = View.GONE
        editActivity.e0()?.visibility = View.GONE
        editActivity.b0()?.visibility = View.GONE
        editActivity.getApplyView()?.visibility = View.GONE
    }

    /**
     * Order matters: highlight first, then hide all operation views, then open one panel. A view
     * matching no branch only clears and hides.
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
            editActivity.s0()
            openStickerTypePanel()
        } else if (selectedView === btnMirrorTemplate) {
            editActivity.s0()
            openMirrorTemplatePanel()
        } else if (selectedView === btnStickers) {
            editActivity.s0()
            openStickersPanel()
        } else if (selectedView === btnBubble) {
            editActivity.s0()
            openBubblePanel()
        } else if (selectedView === btnText) {
            editActivity.s0()
            openTextPanel()
        }
    }

    fun getBtnMirrorTemplate(): View? = btnMirrorTemplate
    private fun openTextPanel() {
        editActivity.T?.currentItem = 4
        editActivity.Z()?.showPanel()
    }

    private fun openBubblePanel() {
        editActivity.T?.currentItem = 3
        editActivity.a0()?.showPanel()
    }

    private fun openStickerTypePanel() {
        editActivity.T?.currentItem = 1
        editActivity.c0()?.enterMirrorMode()
    }

    private fun openMirrorTemplatePanel() {
        editActivity.T?.currentItem = 2
        editActivity.d0()?.showMirrorPanel()
    }

    /**
     * Pages 5 and 4 are shared, so this and openStickersPanel select the same pager page and
     * differ only in the follow-up call.
     */
    private fun openMirrorPanel() {
        editActivity.T?.currentItem = 5
        editActivity.q0()
    }

    private fun openStickersPanel() {
        editActivity.T?.currentItem = 5
        editActivity.g0()?.showStickerPanel()
    }

    fun getBtnMirror(): View? {
        return btnMirror
    }

    /**
     * Buttons are looked up here, so onCreateView must have run first. Otherwise rootView!!
     * throws.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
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
        rootView = inflater.inflate(R.layout.fragment_edit_image_main_menu, null)
        return rootView
    }

    /**
     * z holds the active mode. A click on the button whose mode is already active (9, 10, 1, 8, 5)
     * is dropped, so its panel is not reopened.
     */
    override fun onClick(v: View) {
        // 已处于按钮对应的模式时忽略点击
        if ((v === btnMirror) && editActivity.z == 9) {
            return
        }

        if ((v === btnMirrorTemplate) && editActivity.z == 10) {
            return
        }

        if ((v === btnStickers) && editActivity.z == 1) {
            return
        }

        if ((v === btnBubble) && editActivity.z == 8) {
            return
        }

        if ((v === btnText) && editActivity.z == 5) {
            return
        }

        // When S(v) is true, f0() must return a view. If its showIfFirstTime() is true, the click is consumed
        // and the menu stays as it is.
        if (editActivity.S(v)) {
            val helpMaskView = editActivity.f0()
            if (helpMaskView!!.showIfFirstTime()) {
                return
            }
        }

        onMenuItemSelected(v)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val TAG: String = EditMainMenuFragment::class.java.getName()
        fun newInstance(): EditMainMenuFragment {
            return EditMainMenuFragment()
        }
    }
}
