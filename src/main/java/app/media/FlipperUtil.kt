package app.media

import android.widget.ViewFlipper

object FlipperUtil {

    /**
     * 检查并设置 ViewFlipper 的 displayedChild 属性，仅当当前值与目标值不同时执行设置。
     *
     * @param bannerFlipper 目标 ViewFlipper 实例
     * @param index 目标 displayedChild 值
     * @return 如果发生了设置操作，返回 true；否则返回 false
     */
    fun setChildIfChanged(bannerFlipper: ViewFlipper, index: Int): Boolean {
        // Skipping an unchanged index lets the returned Boolean tell callers whether the flipper
        // actually switched.
        if (bannerFlipper.getDisplayedChild() != index) {
            bannerFlipper.setDisplayedChild(index)
            return true
        }
        return false
    }

    /**
     * 根据条件设置 ViewFlipper 的 displayedChild 属性，仅当当前值与目标值不同时执行设置。
     *
     * @param bannerFlipper 目标 ViewFlipper 实例
     * @param hasBanner 为 true 时显示第二个子视图，否则显示第一个子视图
     * @return 如果发生了设置操作，返回 true；否则返回 false
     */
    fun setChildByFlag(bannerFlipper: ViewFlipper, hasBanner: Boolean): Boolean {
        // Index 0 is the child shown without a banner and index 1 the child shown with one.
        return if (!hasBanner) {
            setChildIfChanged(bannerFlipper, 0)
        } else {
            setChildIfChanged(bannerFlipper, 1)
        }
    }
}
