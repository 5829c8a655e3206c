/*
 * Copies a bitmap onto a new ARGB_8888 bitmap of the same size, since scale is 1 (an 800x600 image
 * gives 800x600). It shows the copy in a white-backed ImageView inside a vertical, horizontally
 * centered LinearLayout.
 */
package app.home.share

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment

/**
 * @Description: 图片布局
 */
class ImageShareLayout {

    companion object {
        fun buildImageLayout(fragment: Fragment, image: Bitmap): View {
            val scale = 1
            val width = image.width * scale
            val height = image.height * scale
            val imageBitmapConfig = Bitmap.createBitmap(width + 0 * scale, height, Bitmap.Config.ARGB_8888)!!
            val conversionCanvas = Canvas(imageBitmapConfig)
            val originImage = Bitmap.createScaledBitmap(image, width, height, true)
            conversionCanvas.drawBitmap(originImage, 0f, 0f, null)
            val imageLayout = LinearLayout(fragment.requireContext())
            imageLayout.gravity = Gravity.CENTER_HORIZONTAL
            imageLayout.orientation = LinearLayout.VERTICAL
            val originImageView = ImageView(fragment.requireContext())
            originImageView.setImageBitmap(imageBitmapConfig)
            originImageView.setBackgroundColor(Color.WHITE)
            imageLayout.addView(originImageView)
            // The passed-in image is recycled, so the caller must not draw it afterwards; only the
            // canvas bitmap stays in use.
            image.recycle()
            originImage.recycle()
            return imageLayout
        }

    }
}
