/*
 * Fetches TemplateDTO pages through getTemplates for page-keyed paging. The initial request leaves
 * page_count at its default, and the paging library is told that the next key is 2; later requests
 * copy their key into page_count, and the reply carries key plus one forward. Each enqueued call
 * gets a BasicCallback that wraps the matching forwarding callback object.
 */
package app.paging.remote

import androidx.paging.PageKeyedDataSource
import app.network.HttpManager
import app.network.callback.BasicCallback
import com.dorratro.network_module.dtos.PageParamDTO
import com.dorratro.network_module.dtos.QueryDTO
import com.dorratro.network_module.dtos.TemplateDTO

class TemplateDataSource : PageKeyedDataSource<Int, TemplateDTO>() {
    class TemplateInitialCallback(private val callback: LoadInitialCallback<Int, TemplateDTO>) :
        (ArrayList<TemplateDTO>) -> Unit {
        override fun invoke(list: ArrayList<TemplateDTO>) {
            // No previous page; the next page to load is 2
            callback.onResult(list, null, 2)
        }
    }
    class TemplatePageCallback(
        private val callback: LoadCallback<Int, TemplateDTO>,
        private val params: LoadParams<Int>
    ) : (ArrayList<TemplateDTO>) -> Unit {
        override fun invoke(list: ArrayList<TemplateDTO>) {
            callback.onResult(list, params.key + 1)
        }
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, TemplateDTO>
    ) {
        val queryDTO = QueryDTO().apply {
            val pageParamDTO = PageParamDTO()
            page_param = pageParamDTO
        }
        HttpManager.instance.getServices().getTemplates(queryDTO).enqueue(BasicCallback(TemplateInitialCallback(callback)))
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, TemplateDTO>) {
        val queryDTO = QueryDTO().apply {
            val pageParamDTO = PageParamDTO()
            // Loading key 5 asks for page_count 5; TemplatePageCallback then reports 6.
            pageParamDTO.page_count = params.key
            page_param = pageParamDTO
        }
        HttpManager.instance.getServices().getTemplates(queryDTO).enqueue(BasicCallback(TemplatePageCallback(callback, params)))
    }

    /**
     * Does nothing; no previous key is offered at the start, so there is nothing before the first
     * page to load.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, TemplateDTO>) {
    }
}
