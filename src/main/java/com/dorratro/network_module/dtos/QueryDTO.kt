/*
 * Request body with an untyped id, optional paging, and the shared BasicQuery instance set by
 * default.
 */
package com.dorratro.network_module.dtos

import com.dorratro.network_module.base.BasicQuery

class QueryDTO {
    var id: Any? = null
    var page_param: PageParamDTO? = null
    var base_req: BasicQuery? = BasicQuery.instance
}
