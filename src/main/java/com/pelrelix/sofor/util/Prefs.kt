/*
 * Wraps one private SharedPreferences file, which prefs() looks up on every call, with typed
 * getters and setters. saveLogin writes a whole login through one editor, and logout removes the
 * session keys through one editor. getBool and setBool reach any boolean key by name. Every write
 * uses apply, which returns before the disk write while later reads in the same process already
 * see the new values.
 */
package com.pelrelix.sofor.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored session, profile and settings, in one SharedPreferences file. Strings default
 * to "" and booleans to false, so callers never see null.
 */
object Prefs {

    /**
     * File name of the store; values saved under another name are not read.
     */
    private const val PREFS_NAME = "sofor_prefs"

    private const val KEY_LOGGED_IN = "is_logged_in"
    private const val KEY_KULLANICI_ID = "kullanici_id"
    private const val KEY_SESSION = "session_cookie"
    private const val KEY_ROL = "user_role"
    private const val KEY_SOFOR_ADI = "sofor_adi"
    private const val KEY_PLAKA = "plaka"
    private const val KEY_KOOP_KODU = "koop_kodu"
    private const val KEY_KOOP_ADI = "koop_adi"
    private const val KEY_ILK_GIRIS = "ilk_giris"
    private const val KEY_DARK_MODE = "dark_mode"

    // logout removes exactly these; onboarding_done and dark_mode stay.
    private val OTURUM_ANAHTARLARI = listOf(
        KEY_LOGGED_IN, KEY_KULLANICI_ID, KEY_SESSION, KEY_ROL, KEY_SOFOR_ADI,
        KEY_PLAKA, KEY_KOOP_KODU, KEY_KOOP_ADI, KEY_ILK_GIRIS
    )

    /**
     * getSharedPreferences returns the same instance for the same name within a process, so
     * calling it each time does not reopen the file.
     */
    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Any boolean key by name; a key never written reads as false.
     */
    fun getBool(ctx: Context, key: String): Boolean = prefs(ctx).getBoolean(key, false)

    fun setBool(ctx: Context, key: String, value: Boolean) {
        prefs(ctx).edit().putBoolean(key, value).apply()
    }

    // ================================================================
    // OTURUM
    // ================================================================

    /** Stores what a successful login returns and marks the user as logged in. */
    fun saveLogin(
        ctx: Context,
        kullaniciId: Int,
        sessionId: String,
        rol: String,
        adSoyad: String,
        plaka: String,
        koopKodu: String,
        koopAdi: String,
        ilkGiris: Boolean
    ) {
        // All fields go through one editor, so they are applied together.
        prefs(ctx).edit()
            .putBoolean(KEY_LOGGED_IN, true)
            .putInt(KEY_KULLANICI_ID, kullaniciId)
            .putString(KEY_SESSION, sessionId)
            .putString(KEY_ROL, rol)
            .putString(KEY_SOFOR_ADI, adSoyad)
            .putString(KEY_PLAKA, plaka)
            .putString(KEY_KOOP_KODU, koopKodu)
            .putString(KEY_KOOP_ADI, koopAdi)
            .putBoolean(KEY_ILK_GIRIS, ilkGiris)
            .apply()
    }

    fun isLoggedIn(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_LOGGED_IN, false)

    /**
     * getString is nullable in Kotlin even when given a default, hence the extra elvis.
     */
    fun getSessionCookie(ctx: Context): String = prefs(ctx).getString(KEY_SESSION, "") ?: ""

    fun getUserRole(ctx: Context): String = prefs(ctx).getString(KEY_ROL, "") ?: ""

    fun getSoforAdi(ctx: Context): String = prefs(ctx).getString(KEY_SOFOR_ADI, "") ?: ""

    fun getPlaka(ctx: Context): String = prefs(ctx).getString(KEY_PLAKA, "") ?: ""

    fun getKoopKodu(ctx: Context): String = prefs(ctx).getString(KEY_KOOP_KODU, "") ?: ""

    fun getKoopAdi(ctx: Context): String = prefs(ctx).getString(KEY_KOOP_ADI, "") ?: ""

    fun getIlkGiris(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_ILK_GIRIS, false)

    /**
     * Only the first-login flag can be changed on its own here; the other profile fields are
     * written only by saveLogin.
     */
    fun setIlkGiris(ctx: Context, value: Boolean) {
        prefs(ctx).edit().putBoolean(KEY_ILK_GIRIS, value).apply()
    }

    /** Clears the session and profile. onboarding_done and the dark mode setting are kept. */
    fun logout(ctx: Context) {
        // Keys outside OTURUM_ANAHTARLARI are left alone, so a key added to saveLogin must be
        // added there too or it outlives logout.
        val editor = prefs(ctx).edit()
        OTURUM_ANAHTARLARI.forEach { editor.remove(it) }
        editor.apply()
    }

    // ================================================================
    // AYARLAR
    // ================================================================

    fun isDarkMode(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_DARK_MODE, false)

    /**
     * MainActivity reads this before super.onCreate, so a change shows once the activity is
     * created again.
     */
    fun setDarkMode(ctx: Context, value: Boolean) {
        prefs(ctx).edit().putBoolean(KEY_DARK_MODE, value).apply()
    }
}
