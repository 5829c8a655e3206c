/*
 * Supplies bubble items to paging. Each create call logs a debug message and returns the single
 * BubbleDataSource built with the factory and held in sourceFactory.
 */
package app.network.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import app.common.LogUtil
import app.paging.remote.BubbleDataSource
import com.dorratro.network_module.dtos.BubbleDTO

/**
 * 气泡数据源工厂类
 */
class BubbleDataSourceFactory : DataSource.Factory<Int, BubbleDTO>() {
    val sourceFactory = MutableLiveData<BubbleDataSource>(BubbleDataSource())

    override fun create(): DataSource<Int, BubbleDTO> {
        LogUtil.logDebug("BubbleFragment生成了数据源！")
        return sourceFactory.value!!
    }
}
