/*
 * Supplies paste items to paging; every create call returns the single PasteDataSource built with
 * the factory and held in sourceFactory.
 */
package app.network.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import app.paging.remote.PasteDataSource
import com.dorratro.network_module.dtos.PasteDTO

class PasteDataSourceFactory : DataSource.Factory<Int, PasteDTO>() {

    val sourceFactory = MutableLiveData<PasteDataSource>(PasteDataSource())

    override fun create(): DataSource<Int, PasteDTO> {
        return sourceFactory.value!!
    }
}
