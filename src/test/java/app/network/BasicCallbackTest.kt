/*
 * Drives a BasicCallback by hand, using a real Retrofit call object only as the call argument, and
 * checks the toasts it shows. A connection failure shows the connect-fail string, a non-200 head
 * shows its msg after a fixed prefix, and a 200 head with no data shows nothing and never reaches
 * the delivery lambda.
 */
package app.network

import android.widget.TextView
import com.dorratro.network_module.R
import com.dorratro.network_module.base.BasicResponce
import com.dorratro.network_module.dtos.PasteDTO
import com.dorratro.network_module.dtos.QueryDTO
import app.network.callback.BasicCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import java.net.ConnectException

@RunWith(RobolectricTestRunner::class)
class BasicCallbackTest {
    private val call = HttpManager.instance.getServices().getPastes(QueryDTO())
    private var delivered: ArrayList<PasteDTO>? = null
    private val callback = BasicCallback<ArrayList<PasteDTO>> { delivered = it }

    /**
     * Reads the text of the custom toast layout's toast_info view, or null when no toast has been
     * shown since the last reset.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_info)?.text?.toString()

    private fun response(code: Int, msg: String) = Response.success(BasicResponce<ArrayList<PasteDTO>>().apply {
        base_rsp = BasicResponce.BasicHead().apply { this.code = code; this.msg = msg }
    })

    @Test
    fun errorsShowToastsAndAnEmptySuccessDoesNothing() {
        callback.onFailure(call, ConnectException("refused"))
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_connect_fail), toast())

        callback.onResponse(call, response(500, "服务繁忙"))
        assertEquals("请求失败：服务繁忙", toast())

        // Reset so the null check below sees only what the 200 response does, not the earlier
        // error toast.
        ShadowToast.reset()
        callback.onResponse(call, response(200, "ok"))
        assertNull(toast())
        assertNull(delivered)
    }
}
