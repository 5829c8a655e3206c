/*
 * Supplies slice items to paging; every create call returns the single SliceDataSource built with
 * the factory and held in sourceFactory.
 */
package app.network.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import app.paging.remote.SliceDataSource
import com.dorratro.network_module.dtos.SliceDTO

class SliceDataSourceFactory : DataSource.Factory<Int, SliceDTO>() {
    val sourceFactory = MutableLiveData<SliceDataSource>(SliceDataSource())

    override fun create(): DataSource<Int, SliceDTO> {
        return sourceFactory.value!!
    }
}
