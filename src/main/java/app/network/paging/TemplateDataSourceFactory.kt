/*
 * Supplies template items to paging; every create call returns the single TemplateDataSource built
 * with the factory and held in sourceFactory.
 */
package app.network.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import app.paging.remote.TemplateDataSource
import com.dorratro.network_module.dtos.TemplateDTO

class TemplateDataSourceFactory : DataSource.Factory<Int, TemplateDTO>() {
    val sourceFactory = MutableLiveData<TemplateDataSource>(TemplateDataSource())

    override fun create(): DataSource<Int, TemplateDTO> {
        return sourceFactory.value!!
    }
}
