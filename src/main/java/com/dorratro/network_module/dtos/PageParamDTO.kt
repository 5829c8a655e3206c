/*
 * Paging parameters that default to ten items per page, starting at page 1.
 */
package com.dorratro.network_module.dtos

class PageParamDTO {
    var page_size: Int = 10
    var page_count: Int = 1
}
