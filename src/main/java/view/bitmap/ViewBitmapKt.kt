package view.bitmap

import android.graphics.Bitmap
import android.view.View
import androidx.core.graphics.applyCanvas
import androidx.core.view.ViewCompat

/**
 * 将已布局的视图绘制为位图，可自定义位图的颜色格式Config。
 * */
fun View.drawToBitmap(config: Bitmap.Config): Bitmap {
    // A view that has not been laid out has no size yet, so this throws IllegalStateException
    // instead of creating an empty bitmap.
    check(ViewCompat.isLaidOut(this)) { "View needs to be laid out before calling drawToBitmap()" }
    return Bitmap.createBitmap(width, height, config).applyCanvas {
        // Offsets by the scroll position so the visible content, not the top of the scrolled
        // content, lands at the bitmap's origin.
        translate(-scrollX.toFloat(), -scrollY.toFloat())
        draw(this)
    }
}
