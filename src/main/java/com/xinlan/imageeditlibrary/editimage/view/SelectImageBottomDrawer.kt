/*
 * Builds a bottom drawer with camera, album and cancel buttons that slides up and down along its y
 * position. After the first layout pass it is parked just below the root view's bottom edge and
 * set to GONE. show() installs a touch listener on the root view that consumes taps outside the
 * drawer, then animates the drawer up until its bottom meets the root's bottom. hide() swaps that
 * listener for a no-op and animates the drawer back below the screen. The camera and album buttons
 * start a picker for result on the hosting activity and then call hide().
 */
package com.xinlan.imageeditlibrary.editimage.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.xinlan.imageeditlibrary.R
import com.xinlan.imageeditlibrary.editimage.MirrorEditImageActivity
import app.common.AppContextHolder
import app.common.LogUtil
import app.media.FileUtils

class SelectImageBottomDrawer : LinearLayout {
    /**
     * This becomes true when the show animation starts and false only when the hide animation
     * ends, so it stays true while the drawer is sliding down.
     */
    var showing = false

    constructor(context: Context) : super(context) {
        initViews()

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }


    /**
     * Every constructor calls this, so the buttons exist however the view is inflated.
     */
    fun initViews() {
        orientation = VERTICAL
        background = resources.getDrawable(R.drawable.bottom_drawer_style)
        val pad = AppContextHolder.dpToPx(2F)

        // There is no bottom padding, so the last button sits flush with the screen edge.
        setPadding(pad, pad, pad, 0)

        // The buttons are added top to bottom as camera, album, cancel, and only the first gets
        // the start item background.
        Button(context).apply {
            text = context.resources.getString(R.string.mirror_add_image_camera)
            textSize = AppContextHolder.scaledDensityToPx(6F).toFloat()
            background = resources.getDrawable(R.drawable.bottom_drawer_item_start_style)
            setOnClickListener(CameraClickListener(this, this@SelectImageBottomDrawer))
            this@SelectImageBottomDrawer.addView(this)
        }
        Button(context).apply {
            text = context.resources.getString(R.string.mirror_add_image_album)
            textSize = AppContextHolder.scaledDensityToPx(6F).toFloat()
            background = resources.getDrawable(R.drawable.bottom_drawer_item_style)
            setOnClickListener(AlbumClickListener(this, this@SelectImageBottomDrawer))
            this@SelectImageBottomDrawer.addView(this)
        }
        Button(context).apply {
            text = context.resources.getString(R.string.mirror_add_image_cannel)
            textSize = AppContextHolder.scaledDensityToPx(6F).toFloat()
            background = resources.getDrawable(R.drawable.bottom_drawer_item_style)
            setOnClickListener {
                this@SelectImageBottomDrawer.hide()
            }
            this@SelectImageBottomDrawer.addView(this)
        }
        // This is posted so it runs after layout, when rootView.height is known, which puts the
        // drawer just out of view below the root.
        post {
            this.y = rootView.height.toFloat()
            this.visibility = View.GONE
        }
    }

    fun hide() {
        // This removes the outside-tap listener set by show(), so the root stops consuming touches
        // once the drawer starts closing.
        rootView.setOnTouchListener(NoOpTouchListener)
        //屏幕高度
        val animator = ObjectAnimator.ofFloat(this, "y", (rootView.height).toFloat())
        //动画时长
        animator.duration = 500
        //设置动画
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // The view is hidden only after the slide finishes, so the downward motion stays
                // visible.
                visibility = View.GONE
                showing = false
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        //开启动画
        animator.start()
    }

    /**
     * 展示抽屉
     * */
    fun show() {
        LogUtil.logDebug("展示抽屉")
        // On ACTION_DOWN the listener consumes the touch when it lies left of the drawer's x,
        // above its y or right of x plus width. For example, with the drawer at y=1500 a tap at
        // y=1400 is consumed. Touches below the drawer are not tested.
        rootView.setOnTouchListener { v, event ->
            //判断是否点击的在抽屉之外。
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    val b1 = event.x < this.x
                    val b2 = event.y < this.y
                    val b3 = event.x > x + this.width
                    val check = b1 || b2 || b3
                    return@setOnTouchListener check
                }
            }
            false
        }
        // The drawer is made visible before the animation starts, otherwise a GONE view would
        // slide unseen.
        visibility = View.VISIBLE
        //屏幕高度 - view高度
        val animator = ObjectAnimator.ofFloat(this, "y", (rootView.height - height).toFloat())
        //动画时长
        animator.duration = 500
        //设置动画
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
                // The flag is set at the start rather than the end, so it is already true during
                // the upward slide.
                showing = true
            }
        })
        //开启动画
        animator.start()
    }

    private object NoOpTouchListener : View.OnTouchListener {
        /**
         * Returning false lets every touch on the root pass on to its normal handling.
         */
        override fun onTouch(v: View?, event: MotionEvent?) = false//不处于对点击事件的消费
    }

    /**
     * 选择拍照点击
     * */
    private class CameraClickListener(
        private val button: Button, private val drawer: SelectImageBottomDrawer
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // This cast throws if the button's context is not a MirrorEditImageActivity.
            val activity = button.context as MirrorEditImageActivity
            // The Uri is stored on the activity so its result handler can find the file the camera
            // writes to.
            activity.imageUri = Uri.fromFile(FileUtils.createCaricatureFile())
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.imageUri)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            activity.startActivityForResult(intent, MirrorEditImageActivity.REQ_BACKGROUND_IMAGE)
            // The drawer closes right after the camera is launched, without waiting for a result.
            drawer.hide()
        }
    }

    /**
     * 选择相册按钮点击
     * */
    private class AlbumClickListener(
        private val button: Button, private val drawer: SelectImageBottomDrawer
    ) : View.OnClickListener {
        /**
         * REQ_CHOOSE_IMAGE lets the activity tell an album pick apart from a camera capture, which
         * returns REQ_BACKGROUND_IMAGE.
         */
        override fun onClick(v: View?) {
            (button.context as MirrorEditImageActivity).startActivityForResult(
                Intent(
                    Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                ), MirrorEditImageActivity.REQ_CHOOSE_IMAGE
            )
            drawer.hide()
        }
    }
}
