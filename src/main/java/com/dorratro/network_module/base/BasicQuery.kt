package com.dorratro.network_module.base

import android.os.Build

class BasicQuery {

    val device_id: String
    val platform: String = "Android"

    /**
     * Created once on first access under a lock, then reused.
     */
    companion object {
        val instance: BasicQuery by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { BasicQuery() }
    }

    init {
        // Read once at construction and not refreshed later.
        device_id = Build.SERIAL
    }
}
