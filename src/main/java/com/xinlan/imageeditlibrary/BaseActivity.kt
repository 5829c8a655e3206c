package com.xinlan.imageeditlibrary

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the editor screens.
 */
open class BaseActivity : AppCompatActivity() {
    companion object {
        /**
         * A plain progress dialog showing the string titleRes.
         */
        fun createLoadingDialog(context: Context?, titleRes: Int, cancelable: Boolean): Dialog {
            val dialog = ProgressDialog(context)
            dialog.setMessage(context!!.getString(titleRes))
            dialog.setCancelable(cancelable)
            return dialog
        }
    }
}
