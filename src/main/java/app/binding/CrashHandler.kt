/*
 * Makes itself the default handler for uncaught exceptions as soon as it is constructed. When an
 * exception reaches it, logCrash builds a text report of the throwing class and method, the full
 * stack trace, device build fields and the app's version name. It then logs the report, appends it
 * to a file in the app cache directory and ends the process. saveCrashLog runs before System.exit,
 * so the file write is done before the process stops.
 */
package app.binding

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.dorratro.caricature.MyApplication
import app.common.LogUtil
import java.io.File
import java.text.SimpleDateFormat

/**
 * 捕获错误类
 */
class CrashHandler : Thread.UncaughtExceptionHandler {

    init {
        // Creating an instance is all it takes to register it, and a later instance replaces this
        // one as the default handler.
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * 异常信息记录
     */
    fun logCrash(e: Throwable) {
        val crash_log = StringBuffer()
        crash_log.append("\n" + "************************************Crash_Log_Head*********************************************" + "\n")
        // A throwable with an empty stack trace names null here.
        val element = e.stackTrace.firstOrNull()
        crash_log.append(element?.className + " 类中的" + element?.methodName + "方法抛出了" + e.message + "异常！具体情况如下：" + "\n")
        val temps = e.stackTrace
        for (temp in temps) {
            crash_log.append(temp.toString() + "\n")
        }

        // This is null when MyApplication.instance is null, and the version line then reads
        // "null".
        val info: PackageInfo? = MyApplication.instance?.packageManager?.getPackageInfo(
            MyApplication.instance?.packageName, PackageManager.GET_ACTIVITIES
        )
        crash_log.append("相关信息如下：" + "\n")
        crash_log.append("设备厂商 ==>>    " + Build.MANUFACTURER + "\n")
        crash_log.append("设备型号 ==>>    " + Build.MODEL + "\n")
        crash_log.append("系统版本 ==>>    " + Build.VERSION.RELEASE + "\n")
        crash_log.append("SDK版本  ==>>    " + Build.VERSION.SDK_INT + "\n")
        crash_log.append("版本名   ==>>    " + info?.versionName + "\n")
        crash_log.append("*************************************************************************************************" + "\n")

        // The same text is both logged and written to the file.
        LogUtil.logError(crash_log.toString())

        //记录到文件
        saveCrashLog(crash_log.toString())
        //杀死进程
        System.exit(0)
    }

    fun saveCrashLog(info: String) {
        // The file name has only the date, so a later crash on the same day is added after the
        // earlier log.
        val simple = SimpleDateFormat("yyyy_MM_dd")
        val date = simple.format(System.currentTimeMillis())
        // If cacheDir is null, File takes the child name alone, so the file path is relative to
        // the working directory.
        val filePath = MyApplication.instance?.cacheDir?.path
        val file = File(filePath, "$date crash_log.txt")
        file.appendText(info)
    }

    /**
     * The thread is ignored, so a crash on any thread is handled the same way and ends the whole
     * process.
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        logCrash(e)
    }
}
