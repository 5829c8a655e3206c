/*
 * Runs once per process to set up shared state. It keeps the application in the companion so that
 * instance is readable anywhere (null before onCreate), installs CrashHandler, turns on debug
 * logging only for debuggable builds, and hands the context to the network, toast and context
 * helpers.
 */
package com.dorratro.caricature

import android.app.Application
import android.content.pm.ApplicationInfo
import app.network.HttpManager
import app.network.callback.BasicCallback
import app.common.AppContextHolder
import app.common.LogUtil
import app.common.ToastHelper
import app.binding.CrashHandler

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        application = this

        CrashHandler()

        // FLAG_DEBUGGABLE is a bit in applicationInfo.flags, so it is tested with a mask.
        LogUtil.debugEnabled = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        LogUtil.logDebug("这是Debug模式！")

        BasicCallback.setContext(this)
        HttpManager.setContext(this)
        ToastHelper.init(this)
        AppContextHolder.init(this)
    }

    companion object Companion {
        private var application: Application? = null
        val instance: Application?
            get() = application
    }
}
