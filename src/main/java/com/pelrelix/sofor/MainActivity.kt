/*
 * Hosts the driver's four tabs and the online switch that starts and stops LocationService.
 * onCreate applies the stored night mode before super.onCreate, loads the session, fills the
 * header from Prefs and registers the FCM token. It then matches the switch to the service and
 * wires the bottom navigation. startLocationService and stopLocationService move to the main
 * thread and report through konumDurumGoster, which sets the switch and the status label. A
 * missing permission is requested with KONUM_IZIN_KODU, and the start is tried again in
 * onRequestPermissionsResult.
 */
package com.pelrelix.sofor

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.firebase.messaging.FirebaseMessaging
import com.pelrelix.sofor.api.ApiHelper
import com.pelrelix.sofor.databinding.ActivityMainBinding
import com.pelrelix.sofor.util.Prefs

class MainActivity : AppCompatActivity() {

    companion object {
        private const val KONUM_IZIN_KODU = 1001
    }

    private lateinit var binding: ActivityMainBinding

    // Set while the code itself moves the switch, so the listener doesn't start or stop anything.
    private var switchGuncelleniyor = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate so the activity is created with the chosen theme.
        AppCompatDelegate.setDefaultNightMode(
            if (Prefs.isDarkMode(this)) AppCompatDelegate.MODE_NIGHT_YES
            else AppCompatDelegate.MODE_NIGHT_NO
        )
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ApiHelper.loadSession(this)

        // Başlık: şoför adı, plaka, baş harfler (ProfilFragment ile aynı kural)
        val soforAdi = Prefs.getSoforAdi(this)
        binding.tvSoforAd.text = soforAdi
        binding.tvPlaka.text = Prefs.getPlaka(this)
        // Initials of the first two words, e.g. "ali veli yılmaz" gives "AV"; empty pieces from
        // double spaces are dropped.
        val avatar = soforAdi.split(" ")
            .filter { it.isNotEmpty() }
            .take(2)
            .joinToString("") { it.first().uppercaseChar().toString() }
        // An empty or blank name gives no initials and falls back to the fixed text.
        binding.tvAvatar.text = avatar.ifEmpty { "AY" }

        // FCM token kaydı
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token -> ApiHelper.fcmTokenKaydet(token) }

        // The switch starts from whether the service is actually running, not from a stored
        // setting.
        konumDurumGoster(LocationService.isRunning())
        binding.switchCevrimici.setOnCheckedChangeListener { _, isChecked ->
            if (switchGuncelleniyor) return@setOnCheckedChangeListener
            if (isChecked) startLocationService() else stopLocationService()
        }

        // An unknown item returns false, so the navigation does not select it.
        binding.bottomNav.setOnItemSelectedListener { item ->
            val fragment: Fragment = when (item.itemId) {
                R.id.nav_islerim -> IslerimFragment()
                R.id.nav_gecmis -> GecmisFragment()
                R.id.nav_harita -> HaritaFragment()
                R.id.nav_profil -> ProfilFragment()
                else -> return@setOnItemSelectedListener false
            }
            // Each tap builds a new fragment, so selecting a tab again starts it fresh.
            fragmentGoster(fragment)
            true
        }

        // After recreate (e.g. the dark mode switch) the fragment manager restores the open tab.
        if (savedInstanceState == null) {
            fragmentGoster(IslerimFragment())
        }
    }

    private fun fragmentGoster(fragment: Fragment) {
        // No back stack entry is added, so Back leaves the activity instead of going to the
        // previous tab.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }

    /**
     * Starts LocationService, asking for the location permission first when it is missing.
     * IslerimFragment calls this from OkHttp's thread, so the work is moved to the main thread.
     */
    fun startLocationService() {
        runOnUiThread {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
            ) {
                // The switch goes back off while the permission dialog is up; a grant calls this
                // method again.
                konumDurumGoster(false)
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), KONUM_IZIN_KODU
                )
                return@runOnUiThread
            }
            // ContextCompat uses startForegroundService on Android 8.0 and later and startService
            // below; LocationService answers with startForeground in onStartCommand.
            ContextCompat.startForegroundService(this, Intent(this, LocationService::class.java))
            konumDurumGoster(true)
        }
    }

    fun stopLocationService() {
        runOnUiThread {
            // Stopping the service runs LocationService.onDestroy, which removes the GPS listener.
            stopService(Intent(this, LocationService::class.java))
            konumDurumGoster(false)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != KONUM_IZIN_KODU) return
        // An empty result array, as when the request is interrupted, counts as a refusal.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationService()
        } else {
            Toast.makeText(this, "Konum izni verilmedi.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun konumDurumGoster(aktif: Boolean) {
        binding.tvKonumDurum.text = if (aktif) getString(R.string.konum_aktif) else "Konum kapalı"
        binding.tvKonumDurum.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (aktif) R.drawable.bg_konum_dot_active else R.drawable.bg_konum_dot_inactive, 0, 0, 0
        )
        // Setting isChecked fires the listener at once; the flag is true only for that assignment,
        // so the listener returns without acting.
        if (binding.switchCevrimici.isChecked != aktif) {
            switchGuncelleniyor = true
            binding.switchCevrimici.isChecked = aktif
            switchGuncelleniyor = false
        }
    }
}
