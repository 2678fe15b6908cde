package com.pelrelix.sofor

import android.content.Context
import android.os.Looper
import com.google.gson.JsonObject
import com.pelrelix.sofor.api.ApiHelper
import com.pelrelix.sofor.util.Prefs
import org.robolectric.Shadows.shadowOf
import standin.ApiStandIn

/** What the tests share: the API stand-in, a login as the app stores it, and waiting for replies. */
object TestSupport {

    /** The running stand-in, back at its seed state. */
    fun standIn(): ApiStandIn = ApiStandIn.ensureStarted().also { it.reset() }

    /** The stand-in's current rows of [list]. */
    fun rows(list: String): List<JsonObject> = ApiStandIn.ensureStarted().state().getAsJsonArray(list).map { it.asJsonObject }

    /** Runs the main looper until [done] holds: OkHttp answers on its own threads. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        // The deadline is checked only after done(), so a reply that lands just before it still
        // counts; running out throws IllegalStateException.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Callbacks posted to the main looper run only when Robolectric idles it, so each pass
            // idles before checking.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Logs in with ApiHelper.login and stores the result as LoginActivity does. */
    fun login(ctx: Context, user: String, password: String = "1234") {
        var error: String? = null
        var done = false
        ApiHelper.login(user, password,
            onSuccess = { id, session, rol, ad, plaka, koopKodu, koopAdi, ilkGiris ->
                Prefs.saveLogin(ctx, id, session, rol, ad, plaka, koopKodu, koopAdi, ilkGiris)
                done = true
            },
            onError = { error = it; done = true })
        // onError also sets done, so a failed login ends the wait and is reported by the check
        // below.
        waitFor { done }
        check(error == null) { "login failed: $error" }
        Prefs.setBool(ctx, "onboarding_done", true)
        ApiHelper.loadSession(ctx)
    }
}
