package app.binding

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CrashHandlerTest {
    @Test
    fun crashLogGoesToTheCacheFolderUnderTodaysDate() {
        val handler = CrashHandler()
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler())
        handler.saveCrashLog("first")
        handler.saveCrashLog("设备厂商 ==>>    robolectric")
        val today = SimpleDateFormat("yyyy_MM_dd").format(Date())
        val log = File(RuntimeEnvironment.getApplication().cacheDir, "$today crash_log.txt")
        assertEquals("设备厂商 ==>>    robolectric", log.readText())
    }
}
