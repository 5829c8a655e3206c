/*
 * Loads BubbleDTO pages from the network for paging, keyed by page number. loadInitial requests
 * with a default PageParamDTO and names 2 as the next key; each loadAfter sends its key as
 * page_count and hands back key plus one. Each request is enqueued with a BasicCallback that wraps
 * one of the two callback classes.
 */
package app.paging.remote

import androidx.paging.PageKeyedDataSource
import app.common.LogUtil
import app.network.HttpManager
import app.network.callback.BasicCallback
import com.dorratro.network_module.dtos.BubbleDTO
import com.dorratro.network_module.dtos.PageParamDTO
import com.dorratro.network_module.dtos.QueryDTO

class BubbleDataSource : PageKeyedDataSource<Int, BubbleDTO>() {
    class BubblePageCallback(
        private val callback: LoadCallback<Int, BubbleDTO>,
        private val params: LoadParams<Int>
    ) : (ArrayList<BubbleDTO>) -> Unit {
        override fun invoke(list: ArrayList<BubbleDTO>) {
            callback.onResult(list, params.key + 1)
        }
    }

    class BubbleInitialCallback(private val callback: LoadInitialCallback<Int, BubbleDTO>) :
        (ArrayList<BubbleDTO>) -> Unit {
        override fun invoke(list: ArrayList<BubbleDTO>) {
            // Logs the received list when debug logging is on.
            LogUtil.logDebug("$list")
            // No previous page; the next page to load is 2
            callback.onResult(list, null, 2)
        }
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, BubbleDTO>
    ) {
        LogUtil.logDebug("")
        val queryDTO = QueryDTO().apply {
            val pageParamDTO = PageParamDTO()
            page_param = pageParamDTO
        }
        HttpManager.instance.getServices().getBubbles(queryDTO).enqueue(BasicCallback(BubbleInitialCallback(callback)))
    }

    /**
     * Does nothing; loadInitial passes null as the previous key, so no earlier pages are loaded.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, BubbleDTO>) {
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, BubbleDTO>) {
        val queryDTO = QueryDTO().apply {
            val pageParamDTO = PageParamDTO()
            // With key 3, page_count 3 is requested and the callback then reports 4 as the next
            // key.
            pageParamDTO.page_count = params.key
            page_param = pageParamDTO
        }
        HttpManager.instance.getServices().getBubbles(queryDTO).enqueue(BasicCallback(BubblePageCallback(callback, params)))
    }


}
