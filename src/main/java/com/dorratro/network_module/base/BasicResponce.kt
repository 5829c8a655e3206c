/*
 * Generic response envelope with a header holding a code and message, plus a nullable payload.
 */
package com.dorratro.network_module.base

class BasicResponce<T>{
    var base_rsp: BasicHead? = null
    var data: T? = null

    class BasicHead {
        var code: Int = 0
        var msg: String = ""
    }
}
