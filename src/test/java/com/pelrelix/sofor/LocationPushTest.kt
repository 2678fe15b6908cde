/*
 * Starts LocationService and SoforFirebaseService through Robolectric controllers, then checks
 * what they sent by reading the rows of the API server that TestSupport.standIn resets. The
 * location test logs in, grants fine location, sets the static job id and feeds a GPS fix through
 * the shadow LocationManager. It waits for the konumlar row, then destroys the service and checks
 * that a later fix leaves the static position alone. The push helper saves a token for each user
 * and returns the posted notification's title, text and target activity. LocationService's statics
 * outlive each service, so restoreStatics resets them after every test.
 */
package com.pelrelix.sofor

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/** Jobs 18 (LocationService) and 19 (SoforFirebaseService), started as Android starts them. */
@RunWith(RobolectricTestRunner::class)
class LocationPushTest {

    private val app = RuntimeEnvironment.getApplication()

    private var service: ServiceController<LocationService>? = null

    @After
    fun restoreStatics() {
        // The guard keeps a controller that the test has already destroyed from being destroyed a
        // second time.
        if (LocationService.isRunning()) service?.destroy()
        // These fields live on LocationService's class, not on an instance, so values left here
        // would carry into the next test.
        LocationService.lastLat = 0.0
        LocationService.lastLng = 0.0
        LocationService.aktifIsEmriId = null
    }


    /**
     * A GPS fix at the given point with speed 10 m/s and accuracy 5 m, stamped with the current
     * wall-clock and elapsed-realtime time.
     */
    private fun gps(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; speed = 10f; accuracy = 5f
        time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    @Test
    fun locationServiceSendsPositionsForActiveJob() {
        TestSupport.standIn()
        TestSupport.login(app, "sofor1")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Set before the start, because the row the service sends is expected to carry 103 as
        // is_emri_id.
        LocationService.aktifIsEmriId = 103
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1. The controller is
        // kept in service so that restoreStatics can destroy it if the test stops early.
        val controller = Robolectric.buildService(LocationService::class.java).create().startCommand(0, 1).also { service = it }
        assertTrue(LocationService.isRunning())
        assertNotNull(shadowOf(controller.get()).lastForegroundNotification)

        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.simulateLocation(gps(41.0082, 28.9784))
        // Idling the main looper runs any listener callback that simulateLocation queued, before
        // the statics are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(41.0082 to 28.9784, LocationService.lastLat to LocationService.lastLng)
        // The upload is answered off the main thread, so this polls until a row appears for user
        // 7, the id the test expects for sofor1.
        TestSupport.waitFor { TestSupport.rows("konumlar").any { it["kullanici_id"].asInt == 7 } }
        // single also fails if more than one row for this user has been sent by now.
        val sent = TestSupport.rows("konumlar").single { it["kullanici_id"].asInt == 7 }
        assertEquals(103, sent["is_emri_id"].asInt)
        assertEquals(41.0082, sent["lat"].asDouble, 1e-9)
        assertEquals(36.0, sent["hiz"].asDouble, 1e-3) // 10 m/s sent as km/h

        // Stopped: no longer running, no longer listening.
        controller.destroy()
        assertFalse(LocationService.isRunning())
        // Lets 11 s of looper time pass, so anything the service had scheduled on the main looper
        // comes due before the next fix is fed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        lm.simulateLocation(gps(39.0, 35.0))
        shadowOf(Looper.getMainLooper()).idle()
        // A delta of 0.0 means lastLat must still be exactly the first fix: the destroyed service
        // no longer hears fixes.
        assertEquals(41.0082, LocationService.lastLat, 0.0)
    }

    /** Token saved, then a message's notification and the screen it opens: [title, text, activity]. */
    private fun push(user: String, id: Int, message: RemoteMessage): List<String?> {
        // Logging in first gives the service a session to send the token with.
        TestSupport.login(app, user)
        val service = Robolectric.buildService(SoforFirebaseService::class.java).create().get()
        service.onNewToken("tok-$user")
        // Polls until the server's user row with the given id holds this token, which also ties
        // the user name to that id.
        TestSupport.waitFor { TestSupport.rows("kullanicilar").single { it["id"].asInt == id }["fcm_token"].asString == "tok-$user" }
        // Earlier notifications are cancelled, so that single() below sees only the one this
        // message posts.
        val nm = app.getSystemService(NotificationManager::class.java).apply { cancelAll() }
        service.onMessageReceived(message)
        val n = shadowOf(nm).allNotifications.single()
        // The third item is the class of the activity that the notification's PendingIntent would
        // open.
        return listOf(n.extras.getString(Notification.EXTRA_TITLE), n.extras.getString(Notification.EXTRA_TEXT),
            shadowOf(n.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun pushTokenByRoleAndNotificationOpensRoleScreen() {
        TestSupport.standIn()
        // A message with title and body in its notification part and no data: the driver's
        // notification is expected to open MainActivity.
        assertEquals(listOf("Yeni iş emri", "#110 size atandı", MainActivity::class.java.name),
            push("sofor1", 7, RemoteMessage(emptyMap(), "Yeni iş emri", "#110 size atandı")))
        // A cooperative's token goes to its own user; a data-only message gives title and body.
        assertEquals(listOf("Araç geldi", "34 ABC 123", KoopActivity::class.java.name),
            push("koop1", 21, RemoteMessage(mapOf("title" to "Araç geldi", "body" to "34 ABC 123"), null, null)))
    }
}
