/*
 * Follows the start of the process in order. Before AppHost.startProviders the app version reads
 * empty; after it, the version is "1.0", a device id exists and AppStartManager's state is still
 * -1. Only setting up the first activity moves the state to 1 and logs the start work. A trip to
 * the background and back records a newer foreground time but must not run the start work again.
 * Nothing under the application's tag may be logged below DEBUG.
 */
package com.solmevik.daqiantvpro

import android.util.Log
import com.nornelix.base.utils.DeviceInfoHelper
import com.solmevik.daqiantvpro.app.AppStartManager
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import util.AppInfo
import java.time.Duration
import monitor.AppStateMonitor

/** The process start, in a JVM of its own (pom: execution process-start), as Android starts the app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class ProcessStartTest {

    /**
     * ShadowLog keeps every entry for the whole test, so this is a running total of start-work
     * entries, not a count since the last check.
     */
    private fun startWorkRuns() = ShadowLog.getLogsForTag(DqApplication.TAG).count { it.msg.contains("DqApplication start") }

    @Test
    fun applicationAndProviderStartAndTheStartWorkRunsOnceOnTheFirstForeground() {
        assertTrue(RuntimeEnvironment.getApplication() is DqApplication)
        assertEquals("", AppInfo.getAppVersion())

        val backend = AppHost.startBackend()
        AppHost.startProviders()
        assertEquals("1.0", AppInfo.getAppVersion())
        assertTrue(DeviceInfoHelper.instance.deviceId.isNotEmpty())
        assertEquals(-1, AppStartManager.instance.state.get())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(1, AppStartManager.instance.state.get())
        assertEquals(1, startWorkRuns())

        // to the background (the process owner stops after its delay) and back: a second onStart
        val firstForeground = AppStateMonitor.instance.lastForegroundTime
        main.pause().stop()
        // Without idling the main looper for a second, the delayed background notice never fires,
        // and the next onStart would not count as a new foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        main.restart().resume()
        assertTrue(AppStateMonitor.instance.lastForegroundTime > firstForeground)
        assertEquals(1, startWorkRuns())
        // Log.DEBUG is 3, so only VERBOSE entries, which are 2, fall below it and fail this check.
        assertTrue(ShadowLog.getLogsForTag(DqApplication.TAG).none { it.type < Log.DEBUG })
        backend.stop()
    }
}
