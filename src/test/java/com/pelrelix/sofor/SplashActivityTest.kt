/*
 * Checks where SplashActivity goes after its 3 s wait, for each stored state: nothing stored,
 * onboarding done, a driver login and a cooperative login. routedTo builds a fresh splash,
 * advances the main looper 3 s and returns the class of the activity started.
 */
package com.pelrelix.sofor

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.pelrelix.sofor.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 1: the splash waits 3 s, then routes from the stored state. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    private fun routedTo(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun routesFromStoredState() {
        assertEquals(OnboardingActivity::class.java.name, routedTo())

        Prefs.setBool(app, "onboarding_done", true)
        assertEquals(LoginActivity::class.java.name, routedTo())

        Prefs.saveLogin(app, 7, "s", "sofor", "Ahmet Yılmaz", "34 ABC 123", "", "", false)
        assertEquals(MainActivity::class.java.name, routedTo())

        // The role is sofor here too; this login differs from the one before in its id, its empty
        // name and plate, and its cooperative code and name.
        Prefs.saveLogin(app, 21, "s", "sofor", "", "", "K-101", "Koop", false)
        assertEquals(KoopActivity::class.java.name, routedTo())
    }
}
