/*
 * Declares the Retrofit endpoints that HttpManager turns into a client. Each posts a QueryDTO as a
 * JSON body through the Gson converter and returns a Call that sends nothing until executed or
 * enqueued.
 */
package app.network

import com.dorratro.network_module.base.BasicResponce
import com.dorratro.network_module.dtos.BubbleDTO
import com.dorratro.network_module.dtos.PasteDTO
import com.dorratro.network_module.dtos.QueryDTO
import com.dorratro.network_module.dtos.SliceDTO
import com.dorratro.network_module.dtos.TemplateDTO
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import java.util.ArrayList

/**
 * Each Call fits BasicCallback with T as the ArrayList of DTOs, so its onSuccess receives the list
 * only when the response code is 200.
 */
interface Services {
    @POST("ResourceService/GetPaste")
    fun getPastes(@Body query: QueryDTO): Call<BasicResponce<ArrayList<PasteDTO>>>

    @POST("ResourceService/GetSlice")
    fun getSlices(@Body query: QueryDTO): Call<BasicResponce<ArrayList<SliceDTO>>>

    @POST("ResourceService/GetBubble")
    fun getBubbles(@Body query: QueryDTO): Call<BasicResponce<ArrayList<BubbleDTO>>>

    @POST("ResourceService/GetTemplate")
    fun getTemplates(@Body query: QueryDTO): Call<BasicResponce<ArrayList<TemplateDTO>>>
}
