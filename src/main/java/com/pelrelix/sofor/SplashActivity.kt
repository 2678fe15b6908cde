/*
 * Shows the logo with a one-second fade-in. Three seconds after onCreate it picks the first real
 * screen from values stored in Prefs: onboarding, then the cooperative or driver home screen,
 * otherwise login. The splash finishes itself after starting that activity, so Back does not
 * return to it.
 */
package com.pelrelix.sofor

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.animation.AlphaAnimation
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.pelrelix.sofor.util.Prefs

class SplashActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "SplashActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces light mode for the splash, whatever dark-mode preference was saved from the
        // profile screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        setContentView(R.layout.activity_splash)

        val imgLogo = findViewById<ImageView>(R.id.imgLogo)

        // Logo fade-in animasyonu
        val fadeIn = AlphaAnimation(0f, 1f).apply {
            duration = 1000
            // fillAfter keeps the logo fully opaque once the animation ends, instead of letting it
            // snap back to transparent.
            fillAfter = true
        }
        imgLogo.startAnimation(fadeIn)

        // 3 saniye bekle, ardından yönlendir
        Handler(Looper.getMainLooper()).postDelayed({
            val onboardingDone = Prefs.getBool(this, "onboarding_done")
            val isLoggedIn = Prefs.isLoggedIn(this)
            val userRole = Prefs.getUserRole(this)
            val koopKodu = Prefs.getKoopKodu(this)
            val plaka = Prefs.getPlaka(this)

            Log.d(TAG, "=== SPLASH ROUTING DEBUG ===")
            Log.d(TAG, "onboardingDone=$onboardingDone, isLoggedIn=$isLoggedIn, userRole='$userRole', koopKodu='$koopKodu', plaka='$plaka'")

            // Branch order matters: unfinished onboarding wins even over a logged-in session.
            val nextIntent = when {
                !onboardingDone -> {
                    Log.d(TAG, "→ OnboardingActivity")
                    Intent(this, OnboardingActivity::class.java)
                }
                isLoggedIn -> {
                    // Either signal is enough, so a non-empty koopKodu with a role other than
                    // "kooperatif" still routes to KoopActivity.
                    val isKoop = userRole == "kooperatif" || koopKodu.isNotEmpty()
                    Log.d(TAG, if (isKoop) "→ KoopActivity (rol=$userRole, koopKodu=$koopKodu)" else "→ MainActivity (rol=$userRole, plaka=$plaka)")
                    Intent(this, if (isKoop) KoopActivity::class.java else MainActivity::class.java)
                }
                else -> {
                    Log.d(TAG, "→ LoginActivity (giriş yapılmamış)")
                    Intent(this, LoginActivity::class.java)
                }
            }
            startActivity(nextIntent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        }, 3000)
    }
}
