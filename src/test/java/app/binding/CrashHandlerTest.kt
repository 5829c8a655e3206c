/*
 * Checks that creating a CrashHandler installs it as the default uncaught-exception handler. It
 * also checks that saveCrashLog appends text to a file in the app's cache folder named after
 * today's date, and that logCrash adds a report with the version name before calling System.exit.
 */
package app.binding

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.security.Permission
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
        // The two saves are joined with nothing between them, so saveCrashLog appends the text as
        // given, with no separator or line break.
        assertEquals("first设备厂商 ==>>    robolectric", log.readText())

        // logCrash ends with System.exit, which is turned into an exception here
        System.setSecurityManager(object : SecurityManager() {
            // An empty checkPermission lets every other permission check pass, so only exits are
            // refused.
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int): Unit = throw SecurityException("exit")
        })
        try {
            assertThrows(SecurityException::class.java) { handler.logCrash(RuntimeException("boom")) }
        } finally {
            // Cleared in finally so exits behave normally again even when the assertion above
            // fails.
            System.setSecurityManager(null)
        }
        assertTrue(log.readText().contains("版本名   ==>>    1.0\n"))
    }
}
