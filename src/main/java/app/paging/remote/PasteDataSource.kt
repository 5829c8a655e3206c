/*
 * Feeds PasteDTO pages from getPastes to the paging library, using page numbers as keys. The first
 * load leaves the page count unset and names page 2 as next; loadAfter then requests the page in
 * its key and names the following one. Each request is enqueued with a BasicCallback around a
 * callback object that forwards the list.
 */
package app.paging.remote

import androidx.paging.PageKeyedDataSource
import app.network.HttpManager
import app.network.callback.BasicCallback
import com.dorratro.network_module.dtos.PageParamDTO
import com.dorratro.network_module.dtos.PasteDTO
import com.dorratro.network_module.dtos.QueryDTO

class PasteDataSource : PageKeyedDataSource<Int, PasteDTO>() {
    class PasteInitialCallback(private val callback: LoadInitialCallback<Int, PasteDTO>) :
        (ArrayList<PasteDTO>) -> Unit {
        override fun invoke(list: ArrayList<PasteDTO>) {
            // No previous page; the next page to load is 2
            callback.onResult(list, null, 2)
        }
    }

    class PastePageCallback(
        private val callback: LoadCallback<Int, PasteDTO>,
        private val params: LoadParams<Int>
    ) : (ArrayList<PasteDTO>) -> Unit {
        override fun invoke(list: ArrayList<PasteDTO>) {
            // The next key comes from the key of the load that made this request: key 2 gives 3.
            callback.onResult(list, params.key + 1)
        }
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, PasteDTO>
    ) {
        val queryDTO = QueryDTO().apply {
            val pageParamDTO = PageParamDTO()
            page_param = pageParamDTO
        }
        HttpManager.instance.getServices().getPastes(queryDTO).enqueue(BasicCallback(PasteInitialCallback(callback)))
    }

    /**
     * Empty; with a null previous key from loadInitial, no page before the first is requested.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, PasteDTO>) {
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, PasteDTO>) {
        val queryDTO = QueryDTO().apply {
            val pageParamDTO = PageParamDTO()
            pageParamDTO.page_count = params.key
            page_param = pageParamDTO
        }
        HttpManager.instance.getServices().getPastes(queryDTO).enqueue(BasicCallback(PastePageCallback(callback, params)))
    }
}
