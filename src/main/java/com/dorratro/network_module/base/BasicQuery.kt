package com.dorratro.network_module.base

import android.os.Build
import android.provider.Settings
import app.common.AppContextHolder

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
        // Read once at construction and not refreshed later. Build.SERIAL reads "unknown" from
        // Android 8 on, so the device's ANDROID_ID comes first.
        device_id = Settings.Secure.getString(AppContextHolder.app.contentResolver, Settings.Secure.ANDROID_ID)
            ?: Build.SERIAL
    }
}
