/*
 * Adapts Retrofit callbacks for responses wrapped in BasicResponce. A transport failure, or a body
 * whose base_rsp code is not 200, goes to the matching optional error callback. If that callback
 * is unset, a toast is shown instead; otherwise the data is passed to onSuccess.
 */
package app.network.callback

import android.content.Context
import app.common.ToastHelper
import com.dorratro.network_module.R
import com.dorratro.network_module.base.BasicResponce
import androidx.navigation.NavController
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BasicCallback<T>(private val onSuccess: (data: T) -> Unit) : Callback<BasicResponce<T>> {
    /**
     * 接口回调错误回调
     */
    var onResponseErrorCallback: (() -> Unit)? = null

    /**
     * 网络请求错误回调
     */
    var onNetworkErrorCallback: (() -> Unit)? = null

    override fun onFailure(call: Call<BasicResponce<T>>, t: Throwable) {
        if (onNetworkErrorCallback != null) {
            onNetworkErrorCallback?.invoke()
        } else {
            ToastHelper.showToast(R.string.toast_connect_fail)
        }
    }

    override fun onResponse(call: Call<BasicResponce<T>>, response: Response<BasicResponce<T>>) {
        val thisResponse = response.body()
        // A null body or null base_rsp also fails this check, so an HTTP error with no parsed body
        // takes the error path and its toast shows null as the message.
        if (thisResponse?.base_rsp?.code != 200) {
            if (onResponseErrorCallback != null) {
                onResponseErrorCallback?.invoke()
            } else {
                ToastHelper.showToast(info = "请求失败：${response.body()?.base_rsp?.msg}")
            }
            return
        }
        // A code-200 response with null data calls nothing.
        response.body()?.data?.apply(onSuccess) ?: return
    }

    companion object {
        fun setLifecycle(lifecycle: NavController) {
        }

        fun setContext(context: Context) {
        }
    }
}
