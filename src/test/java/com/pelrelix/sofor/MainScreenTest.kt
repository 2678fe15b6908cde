/*
 * Opens MainActivity as a logged-in user against the API server and checks its header, online
 * switch, tabs, and the Geçmiş, Harita and Profil screens, plus the SignatureView that a
 * delivery's signature rests on. openMain logs in through TestSupport, grants fine location and
 * records each ActivityController in opened. cleanUp tears these down and restores the default
 * night mode and LocationService's statics. tab selects a bottom navigation item, idles the main
 * looper so the fragment change runs, and returns the new fragment's view. Server replies are
 * awaited with TestSupport.waitFor.
 */
package com.pelrelix.sofor

import android.Manifest
import android.app.AlertDialog
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.pelrelix.sofor.ui.SignatureView
import com.pelrelix.sofor.util.Prefs
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 4 (main screen), 15 (Geçmiş), 16 (Harita) and 17 (Profil), through MainActivity's tabs. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read when the test instance is built, before any test turns dark mode on, so that cleanUp
     * can put it back.
     */
    private val nightMode = AppCompatDelegate.getDefaultNightMode()
    /**
     * Every activity opened by openMain is kept here, so cleanUp can destroy them even when an
     * assertion fails midway.
     */
    private val opened = mutableListOf<ActivityController<MainActivity>>()

    @After
    fun cleanUp() {
        // AppCompat lists live activities statically: a night mode change would recreate leftovers.
        opened.forEach { it.pause().stop().destroy() }
        AppCompatDelegate.setDefaultNightMode(nightMode)
        LocationService.lastLat = 0.0
        LocationService.lastLng = 0.0
        LocationService.aktifIsEmriId = null
    }

    private fun openMain(user: String = "sofor1", password: String = "1234"): MainActivity {
        TestSupport.login(app, user, password)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // setup() runs create, start, postCreate, resume and visible, so the activity is fully
        // shown before the test reads it.
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }.get()
    }

    private fun MainActivity.tab(id: Int): View {
        findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = id
        // Selecting the item commits a fragment change; idling the looper lets it finish before
        // findFragmentById looks.
        shadowOf(Looper.getMainLooper()).idle()
        // The !! makes the test fail at once if the container holds no fragment.
        return supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.requireView()
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Reads a field of user 7 from the server state; the tests log in as sofor1, whom they take to
     * be user 7.
     */
    private fun driver(field: String) = TestSupport.rows("kullanicilar").first { it["id"].asInt == 7 }[field].asString

    @Test
    fun headerOnlineSwitchTabsAndPushToken() {
        TestSupport.standIn()
        val main = openMain()
        val root = main.window.decorView
        // The avatar holds the initials of the name: Ahmet Yılmaz gives AY.
        assertEquals(listOf("Ahmet Yılmaz", "34 ABC 123", "AY"), listOf(R.id.tvSoforAd, R.id.tvPlaka, R.id.tvAvatar).map { text(root, it) })
        // Opening the activity registers the Firebase token with the server; this waits until user
        // 7's row holds the same token.
        TestSupport.waitFor { driver("fcm_token") == FirebaseMessaging.getInstance().token.result }

        // İşlerim, the first tab, starts the service for the active jobs: wait for it first.
        TestSupport.waitFor { shadowOf(app).peekNextStartedService() != null }
        // Clears the recorded starts, so that the nextStartedService check below sees only the
        // start the switch causes.
        shadowOf(app).clearStartedServices()
        val online = main.findViewById<SwitchCompat>(R.id.switchCevrimici)
        assertTrue(online.isChecked)
        online.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Turning the switch off must stop LocationService and show the location as off.
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertEquals("Konum kapalı", text(root, R.id.tvKonumDurum))
        online.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Turning it back on starts the service again and shows the location as active.
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertEquals("Konum aktif", text(root, R.id.tvKonumDurum))

        // Each tab must put its own fragment class in the container; İşlerim comes last, which
        // leaves the activity on its first tab.
        for ((id, cls) in listOf(R.id.nav_gecmis to GecmisFragment::class, R.id.nav_harita to HaritaFragment::class,
                R.id.nav_profil to ProfilFragment::class, R.id.nav_islerim to IslerimFragment::class)) {
            main.tab(id)
            assertEquals(cls, main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!::class)
        }
    }

    /**
     * Opens Geçmiş, then waits until its progress bar is GONE, which the test takes as the end of
     * loading.
     */
    private fun gecmis(main: MainActivity): View = main.tab(R.id.nav_gecmis).also { v ->
        TestSupport.waitFor { v.findViewById<View>(R.id.progressBarGecmis).visibility == View.GONE }
    }

    @Test
    fun gecmisShowsDeliveredJobs() {
        TestSupport.standIn()
        val v = gecmis(openMain())
        val list = v.findViewById<RecyclerView>(R.id.rvGecmis)
        assertEquals(1, list.adapter!!.itemCount) // of nine jobs only 106 is delivered
        // A RecyclerView creates no rows until it is measured and laid out; a fixed 1080×1920 pass
        // makes the first row's ViewHolder exist.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Row texts for job 106: the product, the detail, the quantity, and the id followed by the
        // date.
        assertEquals(listOf("Konya TMO Deposu", "Aksaray Şube", "24 Ton", "#106 • 10 May"),
            listOf(R.id.tvGecmisUrun, R.id.tvGecmisDetay, R.id.tvGecmisMiktar, R.id.tvGecmisTarih).map { text(row, it) })
        assertEquals(View.GONE, v.findViewById<View>(R.id.emptyStateGecmis).visibility)

        // A user with no delivered job gets the empty state.
        val empty = gecmis(openMain("koop1"))
        // The koop1 activity is a second one in opened; cleanUp closes both.
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.emptyStateGecmis).visibility)
        assertEquals(View.GONE, empty.findViewById<View>(R.id.rvGecmis).visibility)
    }

    @Test
    fun haritaShowsLastKnownPosition() {
        TestSupport.standIn()
        val main = openMain()
        // Set after the activity opens but before the tab is shown, so HaritaFragment reads them
        // when it builds its view.
        LocationService.lastLat = 39.92077
        LocationService.lastLng = 32.85411
        var v = main.tab(R.id.nav_harita)
        assertEquals("📍 39.92077, 32.85411", text(v, R.id.tvKonumAdres))
        // Under Robolectric a startService call is only recorded and the service never runs, so
        // the detail line is expected in its 'service off' wording.
        assertEquals("Son bilinen konum (konum servisi kapalı)", text(v, R.id.tvKonumDetay))

        // The pair 0.0, 0.0 is expected to read as 'no position yet'.
        LocationService.lastLat = 0.0
        LocationService.lastLng = 0.0
        // Leaving Harita and coming back builds its view again, so the new statics are read.
        main.tab(R.id.nav_islerim)
        v = main.tab(R.id.nav_harita)
        assertEquals("Konum henüz bilinmiyor", text(v, R.id.tvKonumAdres))
    }

    @Test
    fun profilPasswordLogoutAndDarkMode() {
        TestSupport.standIn()
        val main = openMain()
        // Waits for the token registration first, so a late reply to it cannot refill the token
        // that logout empties below.
        TestSupport.waitFor { driver("fcm_token").isNotEmpty() }
        val v = main.tab(R.id.nav_profil)
        assertEquals("AY", text(v, R.id.tvProfilAvatar))

        v.findViewById<View>(R.id.btnSifreToggle).performClick()
        fun change(current: String, new: String) {
            v.findViewById<EditText>(R.id.etMevcutSifre).setText(current)
            v.findViewById<EditText>(R.id.etYeniSifre).setText(new)
            v.findViewById<View>(R.id.btnSifreDegistir).performClick()
        }
        // Three tries in turn: an empty new password and the two-character 12 are refused on the
        // device with a toast, and 5678 is sent to the server.
        change("1234", "")
        assertEquals("Lütfen tüm alanları doldurun.", ShadowToast.getTextOfLatestToast())
        change("1234", "12")
        assertEquals("Yeni şifre en az 4 karakter olmalıdır.", ShadowToast.getTextOfLatestToast())
        change("1234", "5678")
        // The server's reply arrives off the main thread; the success toast starts with ✅.
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast().startsWith("✅") }
        // The server now holds 5678 for user 7, which the dark-mode login below relies on.
        assertEquals("5678", driver("sifre"))

        // Drains every stop recorded so far, so that the next nextStoppedService is the one the
        // logout causes.
        while (shadowOf(app).nextStoppedService != null) Unit
        v.findViewById<View>(R.id.btnCikisProfil).performClick()
        // Confirms the logout dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        // Logout asks the server to delete the token, and the server sets the row's fcm_token to
        // an empty string.
        TestSupport.waitFor { driver("fcm_token") == "" }
        assertFalse(Prefs.isLoggedIn(app) || Prefs.getSessionCookie(app).isNotEmpty())
        assertTrue(Prefs.getBool(app, "onboarding_done")) // Prefs.logout keeps it
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
        // The first entry in opened is this activity; it is removed and destroyed now, so cleanUp
        // does not destroy it a second time.
        opened.removeAt(0).pause().stop().destroy()

        // Dark mode, in a new session with the new password (the recreate it posts is left unrun).
        openMain(password = "5678").tab(R.id.nav_profil).findViewById<View>(R.id.switchDarkMode).performClick()
        // The switch stores dark mode in Prefs and changes AppCompat's default night mode, which
        // cleanUp restores afterwards.
        assertTrue(Prefs.isDarkMode(app))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    /** The rule job 7's signature check rests on: a stroke inks the pad, clear() empties it. */
    @Test
    fun signaturePadEmptyAfterClear() {
        // No activity is needed, because the pad is driven by dispatching MotionEvents to it
        // directly.
        val pad = SignatureView(app)
        // A down at (5, 5) and an up at (30, 30) 10 ms later make one stroke with no move events
        // between them.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 30f, 30f, 0))
        assertFalse(pad.isEmpty())
        pad.clear()
        assertTrue(pad.isEmpty())
    }
}
