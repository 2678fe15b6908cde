/*
 * Drives OnboardingActivity and LoginActivity with clicks, then reads back Prefs, toasts, tvError
 * and the next started activity. The onboarding test reads a page as its title plus the index of
 * the dot drawn from dot_active. It walks two fresh activities, one with Next and one with Skip,
 * and checks that the consent box gates the finish. The login tests share one LoginActivity that
 * is built on first use. They submit through its fields and wait with TestSupport.waitFor for the
 * activity it opens.
 */
package com.pelrelix.sofor

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.pelrelix.sofor.api.ApiHelper
import com.pelrelix.sofor.util.Prefs
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 2 (onboarding) and 3 (login). */
@RunWith(RobolectricTestRunner::class)
class OnboardingLoginTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun onboardingPagesThenConsentOpensLogin() {
        // Each call builds a new activity, which starts on the first page.
        fun open() = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        // A page is its title paired with the index of the active dot, or -1 when no dot uses
        // dot_active.
        fun page(act: OnboardingActivity) = act.findViewById<TextView>(R.id.tvObTitle).text.toString() to
            listOf(R.id.dot1, R.id.dot2, R.id.dot3)
                .indexOfFirst { shadowOf(act.findViewById<View>(it).background).createdFromResId == R.drawable.dot_active }

        val first = open()
        assertEquals("Hoş Geldiniz" to 0, page(first))
        first.findViewById<View>(R.id.btnObNext).performClick()
        assertEquals("Canlı Konum" to 1, page(first))

        // A second activity starts again on page one, so Skip can be shown to jump straight to the
        // last page.
        val act = open()
        val next = act.findViewById<View>(R.id.btnObNext)
        val kvkk = act.findViewById<CheckBox>(R.id.cbKvkk)
        // The consent box stays hidden until the last page.
        assertEquals(View.GONE, kvkk.visibility)
        act.findViewById<View>(R.id.btnObSkip).performClick()
        assertEquals("Dijital Teslimat" to 2, page(act))
        assertEquals(View.VISIBLE, kvkk.visibility)

        next.performClick() // consent not ticked: refused
        assertTrue(ShadowToast.getTextOfLatestToast().contains("KVKK"))
        assertFalse(Prefs.getBool(app, "onboarding_done"))
        // A refused finish stores nothing and opens no activity.
        assertNull(shadowOf(act).nextStartedActivity)

        kvkk.isChecked = true
        next.performClick()
        assertTrue(Prefs.getBool(app, "onboarding_done"))
        assertEquals(LoginActivity::class.java.name, shadowOf(act).nextStartedActivity.component?.className)
    }

    /**
     * Built lazily, when a test first touches login or error; JUnit makes a new test instance for
     * each test, so each test gets its own activity.
     */
    private val login by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }
    private val error by lazy { login.findViewById<TextView>(R.id.tvError) }

    private fun submit(user: String, password: String) {
        login.findViewById<EditText>(R.id.etUsername).setText(user)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<View>(R.id.btnLogin).performClick()
    }

    private fun opened(): String? {
        // Peeking does not consume the started intent, so the next line can still take and return
        // it.
        TestSupport.waitFor { shadowOf(login).peekNextStartedActivity() != null }
        return shadowOf(login).nextStartedActivity.component?.className
    }

    @Test
    fun driverLoginStoresSessionAndOpensMain() {
        TestSupport.standIn()
        // Cleared first, so the last check proves that the login itself set ApiHelper.sessionId.
        ApiHelper.sessionId = ""
        submit("sofor1", "1234")
        assertEquals(MainActivity::class.java.name, opened())
        assertEquals("Ahmet Yılmaz" to "34 ABC 123", Prefs.getSoforAdi(app) to Prefs.getPlaka(app))
        assertTrue(Prefs.isLoggedIn(app) && Prefs.getSessionCookie(app).isNotEmpty())
        // The stored session cookie and ApiHelper's session id must be the same value.
        assertEquals(Prefs.getSessionCookie(app), ApiHelper.sessionId)
    }

    @Test
    fun loginRefusalsAndCooperative() {
        TestSupport.standIn()
        val button = login.findViewById<View>(R.id.btnLogin)
        // An empty field: message on screen, nothing sent (the button never went to loading).
        submit("sofor1", "")
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("Kullanıcı adı ve şifre boş bırakılamaz.", error.text.toString())
        assertTrue(button.isEnabled)

        // The stand-in's refusal shows in tvError and the button comes back.
        submit("sofor1", "yanlis")
        // Right after the click the button is disabled while the request is out; its re-enabling
        // marks that the reply has arrived.
        assertFalse(button.isEnabled)
        TestSupport.waitFor { button.isEnabled }
        assertEquals("Kullanıcı adı veya şifre hatalı.", error.text.toString())
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(Prefs.isLoggedIn(app))

        submit("koop1", "1234")
        // The same password for koop1 opens KoopActivity instead of MainActivity.
        assertEquals(KoopActivity::class.java.name, opened())
    }
}
