/*
 * Pages SliceDTO lists from getSlices for the paging library, with an Int page number as key.
 * loadInitial builds a query whose PageParamDTO keeps its default page count and reports 2 as the
 * next key; loadAfter puts its key into page_count and reports key plus one. Both enqueue their
 * call with a BasicCallback that wraps the matching forwarding class.
 */
package app.paging.remote

import androidx.paging.PageKeyedDataSource
import app.network.HttpManager
import app.network.callback.BasicCallback
import com.dorratro.network_module.dtos.PageParamDTO
import com.dorratro.network_module.dtos.QueryDTO
import com.dorratro.network_module.dtos.SliceDTO

class SliceDataSource : PageKeyedDataSource<Int, SliceDTO>() {
    class SliceInitialCallback(private val callback: LoadInitialCallback<Int, SliceDTO>) :
        (ArrayList<SliceDTO>) -> Unit {
        override fun invoke(list: ArrayList<SliceDTO>) {
            // No previous page; the next page to load is 2
            callback.onResult(list, null, 2)
        }
    }

    /**
     * Keeps the load params so that the next key can be computed once the list arrives.
     */
    class SlicePageCallback(
        private val callback: LoadCallback<Int, SliceDTO>,
        private val params: LoadParams<Int>
    ) : (ArrayList<SliceDTO>) -> Unit {
        override fun invoke(list: ArrayList<SliceDTO>) {
            callback.onResult(list, params.key + 1)
        }
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, SliceDTO>
    ) {
        val queryDTO = QueryDTO().apply {
            val pageParamDTO = PageParamDTO()
            page_param = pageParamDTO
        }
        HttpManager.instance.getServices().getSlices(queryDTO).enqueue(BasicCallback(SliceInitialCallback(callback)))
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, SliceDTO>) {
        val queryDTO = QueryDTO().apply {
            val pageParamDTO = PageParamDTO()
            pageParamDTO.page_count = params.key
            page_param = pageParamDTO
        }
        HttpManager.instance.getServices().getSlices(queryDTO).enqueue(BasicCallback(SlicePageCallback(callback, params)))
    }

    /**
     * Left empty; the initial result gives no previous key to load from.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, SliceDTO>) {
    }
}
