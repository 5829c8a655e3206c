/*
 * Logs messages tagged with the calling class and method name; debug output obeys debugEnabled,
 * while errors always log.
 */
package app.common

import android.util.Log

object LogUtil {
    var debugEnabled = true
    fun logDebug(debug: String) {
        if (debugEnabled) {
            // Frame 1 is the caller of logDebug, not logDebug itself.
            val out = Throwable().stackTrace[1]
            Log.d(out.className.split(*charArrayOf()).first().plus(" -->> ").plus(out.methodName), debug)
        }
    }

    fun logError(err: String) {
        val out = Throwable().stackTrace[1]
        Log.e(out.className.split(*charArrayOf()).first().plus(" -->> ").plus(out.methodName), err)
    }
}
