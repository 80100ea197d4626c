package com.evvario.geddam

import android.app.NotificationManager
import android.os.Looper
import android.view.WindowManager
import com.evvario.geddam.service.MyBackgroundService
import com.evvario.geddam.service.MyFirebaseInstanceIdService
import com.evvario.geddam.service.MyFirebaseMessagingService
import com.evvario.geddam.ui.MainActivity
import com.evvario.geddam.ui.OnTripRecievedActivity
import com.evvario.geddam.ui.PendingTripsActivity
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import kotlinx.android.synthetic.main.activity_on_trip_recieved.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

class PushTest : AppTest() {

    @Test
    fun pushRingsATripScreenThatRoutesByTypeAndClosesAfter30Seconds() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(emptyMap(), RemoteMessage.Notification("في رحلة", "راجع الحلة")))
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        assertEquals("في رحلة" to "راجع الحلة", shadowOf(notification).contentTitle to shadowOf(notification).contentText)
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(OnTripRecievedActivity::class.java.name, tap.component!!.className)

        // The media that the phone would decode is the host's part.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        for ((type, list) in listOf("user" to PendingTripsActivity::class.java, "driver" to MainActivity::class.java)) {
            session.putType(type)
            val screen = open(OnTripRecievedActivity::class.java, tap)
            assertTrue(screen.player.isPlaying)
            assertTrue(screen.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
            screen.viewTripsButton.performClick()
            assertEquals(list.name, next())
        }
        val left = open(OnTripRecievedActivity::class.java, tap)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(left.isFinishing)

        service.onNewToken("device-token")
        assertEquals("device-token", session.getDeviceToken())
        ShadowLog.clear()
        Robolectric.setupService(MyFirebaseInstanceIdService::class.java).onTokenRefresh()
        assertTrue(ShadowLog.getLogsForTag("PushNotifService").single().msg.endsWith(FirebaseInstanceId.getInstance().token!!))
    }

    @Test
    fun passengerScreenStartsTheTripWatchThatPollsEvery90Seconds() {
        server.trips.add(trip(1, 0))
        open(PendingTripsActivity::class.java)
        val start = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component!!.className == MyBackgroundService::class.java.name }
        val service = Robolectric.buildService(MyBackgroundService::class.java, start).create().startCommand(0, 1).get()
        waitFor { service.updatedListSize == 1 }
        server.trips.add(trip(2, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90))
        waitFor { service.updatedListSize == 3 }
        assertEquals("في رحلة جديدة ماشه الحلة", shadowOf(shadowOf(service).lastForegroundNotification).contentText)
    }
}
