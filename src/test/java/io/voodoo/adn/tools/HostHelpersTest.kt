/*
 * Checks two host-side helpers under Robolectric. ThermalStateService must return the thermal
 * status set on the shadow PowerManager. A LifecycleHandler registered on the application must
 * write, into LoadingTimeTracker's shared fields, the start time of a FakeUnityPlayerActivity but
 * not of a plain Activity, and the time that activity spends paused.
 */
package io.voodoo.adn.tools

import android.app.Activity
import android.os.PowerManager
import io.voodoo.thermalState.ThermalStateService
import io.voodoo.tools.LifecycleHandler
import io.voodoo.tools.LoadingTimeTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class FakeUnityPlayerActivity : Activity()

@RunWith(RobolectricTestRunner::class)
class HostHelpersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun thermalStateIsThePlatformStatus() {
        shadowOf(app.getSystemService(PowerManager::class.java))
            .setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE)
        assertEquals(PowerManager.THERMAL_STATUS_SEVERE, ThermalStateService(app).tryGetThermalStateValue())
    }

    @Test
    fun lifecycleHandlerTimesTheUnityActivityAndItsPauses() {
        app.registerActivityLifecycleCallbacks(LifecycleHandler())
        // The tracker's fields persist across activities, so the start time is set to zero first,
        // to show that a plain Activity leaves it unchanged.
        LoadingTimeTracker.activityStartTime = 0
        Robolectric.buildActivity(Activity::class.java).create()
        assertEquals(0, LoadingTimeTracker.activityStartTime)

        val before = System.currentTimeMillis()
        val controller = Robolectric.buildActivity(FakeUnityPlayerActivity::class.java).create().start().resume()
        assertTrue(LoadingTimeTracker.activityStartTime >= before)
        // Pause time only adds up, so the test checks how much it grew over one pause that lasts
        // at least 50 ms of sleep.
        val paused = LoadingTimeTracker.totalPauseTime
        controller.pause()
        Thread.sleep(50)
        controller.resume()
        assertTrue(LoadingTimeTracker.totalPauseTime - paused >= 50)
    }
}
