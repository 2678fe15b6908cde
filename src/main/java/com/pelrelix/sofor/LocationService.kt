/*
 * Runs a foreground service that asks LocationManager for GPS fixes on the main looper, with a
 * minimum interval of 10 s and a minimum distance of 10 m. Each fix is stored in the companion and
 * posted through ApiHelper.konumGuncelle. onCreate marks the service as running, loads the
 * session, creates the notification channel and starts the updates. onStartCommand puts the
 * service in the foreground, and onDestroy removes the listener and clears the running flag. Other
 * code reads the @Volatile companion fields and isRunning.
 */
package com.pelrelix.sofor

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat

import com.pelrelix.sofor.api.ApiHelper

/**
 * Foreground service that takes GPS positions while the driver is online, keeps the last one in
 * the companion and sends each to the server tagged with the active job.
 */
class LocationService : Service() {

    companion object {
        private const val TAG = "LocationService"
        private const val CHANNEL_ID = "konum_channel"
        private const val NOTIF_ID = 1001
        /**
         * Minimum time between updates, in milliseconds, passed to requestLocationUpdates.
         */
        private const val MIN_SURE_MS = 10_000L
        /**
         * Minimum distance between updates, in metres.
         */
        private const val MIN_MESAFE_M = 10f

        // 0.0 / 0.0 until the first position arrives.
        @Volatile var lastLat = 0.0
        @Volatile var lastLng = 0.0
        /**
         * Job id sent with every position; while it is null, positions go out with no job.
         */
        @Volatile var aktifIsEmriId: Int? = null

        /**
         * Set in onCreate and cleared in onDestroy; MainActivity and HaritaFragment read it
         * through isRunning.
         */
        @Volatile private var running = false

        fun isRunning(): Boolean = running
    }

    private var locationManager: LocationManager? = null

    // Every method is overridden: older Android versions have no default bodies for the last three.
    private val locationListener = object : LocationListener {
        // Runs on the main looper. Example: a speed of 13.89 m/s is sent as about 50 km/h.
        override fun onLocationChanged(location: Location) {
            lastLat = location.latitude
            lastLng = location.longitude
            // Location.speed is m/s; the server expects km/h.
            ApiHelper.konumGuncelle(
                location.latitude, location.longitude,
                location.speed * 3.6f, location.accuracy, aktifIsEmriId
            )
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the updates start, so isRunning reports true even when the request below
        // fails.
        running = true
        // The service can be restarted without any activity having loaded the session.
        ApiHelper.loadSession(this)
        createNotificationChannel()
        startLocationUpdates()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each startForegroundService call must be answered with startForeground.
        startForeground(NOTIF_ID, buildNotification())
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then loads the session on its own.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Without this, fixes would keep reaching the listener after the service has stopped.
        locationManager?.removeUpdates(locationListener)
        locationManager = null
        running = false
        super.onDestroy()
    }

    private fun startLocationUpdates() {
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A missing permission or GPS provider is only logged; the service keeps running and its
        // notification stays, but no fixes arrive.
        try {
            lm.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, MIN_SURE_MS, MIN_MESAFE_M,
                locationListener, Looper.getMainLooper()
            )
            // Kept only after a successful request, so onDestroy removes updates only from a
            // manager that has them.
            locationManager = lm
        } catch (e: SecurityException) {
            Log.e(TAG, "Konum izni yok: ${e.message}")
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "GPS sağlayıcısı yok: ${e.message}")
        }
    }

    private fun buildNotification(): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.konum_aktif))
            .setContentText(getString(R.string.konum_aciklama))
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()

    private fun createNotificationChannel() {
        // Notification channels exist from Android 8.0 on; below that, no channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                getString(R.string.notif_channel_name),
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = getString(R.string.notif_channel_desc)
            }
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
    }
}
