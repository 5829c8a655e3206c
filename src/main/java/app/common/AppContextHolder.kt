/*
 * Keeps the Context passed to init and converts sp and dp to pixels with its display metrics; init
 * must run before any conversion.
 */
package app.common

import android.content.Context
import android.util.TypedValue

object AppContextHolder {
    lateinit var app: Context

    fun init(context: Context) {
        app = context
    }

    fun spToPx(sp: Int): Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        sp.toFloat(), app.resources.displayMetrics
    )

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5 = 28.
     */
    fun dpToPx(dp: Float): Int =
        (dp * app.resources.displayMetrics.density + 0.5f).toInt()

    fun scaledDensityToPx(pxDp: Float): Int = (pxDp * app
        .resources.displayMetrics.scaledDensity + 0.5f).toInt()
}
