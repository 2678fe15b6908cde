/*
 * Handles Firebase Cloud Messaging events for the app. Token refreshes go to the backend through
 * ApiHelper, but only while a user is logged in. Each incoming message becomes a high-priority
 * system notification. The stored user role decides both which token endpoint is called and which
 * activity a tapped notification opens. showNotification makes sure the channel exists before it
 * builds each notification.
 */
package com.pelrelix.sofor

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pelrelix.sofor.api.ApiHelper
import com.pelrelix.sofor.util.Prefs

class SoforFirebaseService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "SoforFCM"
        private const val CHANNEL_ID = "sofor_bildirim_channel"
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "Yeni FCM Token: $token")
        // With no logged-in user the new token is only logged and nothing is sent; loadSession
        // runs before either registration call.
        if (Prefs.isLoggedIn(this)) {
            ApiHelper.loadSession(this)
            // Role göre uygun endpoint'i seç: kooperatif → koop token, diğer roller → sofor token
            if (Prefs.getUserRole(this) == "kooperatif") {
                ApiHelper.koopFcmTokenKaydet(token)
            } else {
                ApiHelper.fcmTokenKaydet(token)
            }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        Log.d(TAG, "Mesaj alındı: ${message.data}")

        // The notification payload wins over the data payload. With neither present, the title
        // falls back to "PelreLix Bildirim" and the body to an empty string.
        val title = message.notification?.title ?: message.data["title"] ?: "PelreLix Bildirim"
        val body = message.notification?.body ?: message.data["body"] ?: ""

        showNotification(title, body)
    }

    private fun showNotification(title: String, body: String) {
        createNotificationChannel()
        // Role göre doğru aktiviteye yönlendir
        val targetClass = if (Prefs.getUserRole(this) == "kooperatif")
            KoopActivity::class.java else MainActivity::class.java
        val intent = Intent(this, targetClass).apply {
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity and
            // removes anything above it, instead of stacking a new copy.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code 0 is shared by every notification, so with FLAG_UPDATE_CURRENT they resolve
        // to one PendingIntent whose intent is replaced each time; FLAG_IMMUTABLE is required from
        // Android 12.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        val manager = getSystemService(NotificationManager::class.java)
        // The id is the millisecond clock truncated to Int, so successive notifications normally
        // get different ids and stack instead of replacing each other.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }

    private fun createNotificationChannel() {
        // Channels exist only from Android 8.0; below that the channel id is ignored and
        // PRIORITY_HIGH applies. Creating the same channel id again on later calls does not add a
        // duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Şoför Bildirimleri",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "İş emri ve mesaj bildirimleri"
            }
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
    }
}
