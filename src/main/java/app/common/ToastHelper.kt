/*
 * Shows messages through one shared Toast that init builds, filling it with either a caller's view
 * or an inflated default layout that holds the text.
 */
package app.common

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.dorratro.network_module.R

/**
 * 提供Toast的相关功能和能力.
 */
class ToastHelper {
    companion object {
        /**
         * Created in init; until then every call on it in showToast is skipped by the null checks.
         */
        private var toast: Toast? = null;
        var appContext: Context? = null

        fun init(context: Context) {
            appContext = context
            toast = Toast(appContext)
        }

        fun showToast(
            @StringRes stringID: Int = R.string.toast_default,
            info: String = "",
            duration: Int = Toast.LENGTH_SHORT,
            customView: View? = null
        ) {
            toast?.setDuration(duration)
            if (customView != null) {
                toast?.setView(customView)
            } else {
                // Text comes from info when it is non-empty, otherwise from the string resource
                // stringID; textSize 18f is in sp units.
                val view = View.inflate(appContext, R.layout.default_toast_layout, null)
                val infoText: TextView? = view?.findViewById(R.id.toast_info)
                infoText?.textSize = 18f
                if (info.isEmpty()) {
                    infoText?.text = appContext?.resources?.getString(stringID)
                } else {
                    infoText?.text = info
                }

                toast?.setView(view)
            }
            toast?.show()
        }
    }
}
