/*
 * Covers push handling and the passenger's background trip watch. A message given to
 * MyFirebaseMessagingService must post a notification whose tap opens OnTripRecievedActivity. That
 * screen rings, keeps the screen on and routes by session type; it also rings again on return,
 * finishes after 30 seconds and releases its wake lock. Token callbacks must store or log the push
 * token. MyBackgroundService polls the server every 90 seconds of looper time and changes its
 * foreground notification only when a poll finds new trips.
 */
package com.evvario.geddam

import android.app.NotificationManager
import android.os.Looper
import android.os.SystemClock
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPowerManager
import java.time.Duration

class PushTest : AppTest() {

    @Test
    fun pushRingsATripScreenThatRoutesByTypeAndClosesAfter30Seconds() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(emptyMap(), RemoteMessage.Notification("في رحلة", "راجع الحلة")))
        // last() is the notification this message just posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        assertEquals("في رحلة" to "راجع الحلة", shadowOf(notification).contentTitle to shadowOf(notification).contentText)
        // savedIntent is the intent inside the notification's PendingIntent, reused below to open
        // the screen as a tap would.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(OnTripRecievedActivity::class.java.name, tap.component!!.className)

        // The media that the phone would decode is the host's part.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // The same tap intent opens the screen once per session type, and the trips button must
        // lead to that side's list.
        for ((type, list) in listOf("user" to PendingTripsActivity::class.java, "driver" to MainActivity::class.java)) {
            session.putType(type)
            val screen = open(OnTripRecievedActivity::class.java, tap)
            assertTrue(screen.player.isPlaying)
            // The window must carry FLAG_KEEP_SCREEN_ON while ringing.
            assertTrue(screen.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
            screen.viewTripsButton.performClick()
            assertEquals(list.name, next())
        }
        // Left and come back to, it rings again; closed, it lets the screen go.
        val left = Robolectric.buildActivity(OnTripRecievedActivity::class.java, tap).setup().pause().stop()
        assertTrue(left.restart().resume().get().player.isPlaying)
        // Advancing the looper clock by 30 seconds runs the screen's delayed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(left.get().isFinishing)
        left.pause().stop().destroy()
        // After destroy, the most recent wake lock must have been released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)

        service.onNewToken("device-token")
        // onNewToken writes the new token into the session.
        assertEquals("device-token", session.getDeviceToken())
        // Clearing the log lets single() see only the line written by onTokenRefresh.
        ShadowLog.clear()
        Robolectric.setupService(MyFirebaseInstanceIdService::class.java).onTokenRefresh()
        assertTrue(ShadowLog.getLogsForTag("PushNotifService").single().msg.endsWith(FirebaseInstanceId.getInstance().token!!))
    }

    @Test
    fun pushesWithOnlyDataOrPartOfANotificationRingToo() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // A data-only message uses its "message" entry as the notification text.
        service.onMessageReceived(RemoteMessage(mapOf("message" to "راجع الحلة"), null))
        assertEquals("راجع الحلة", shadowOf(notifications.allNotifications.last()).contentText)
        // A notification with a title but no body still posts, with that title.
        service.onMessageReceived(RemoteMessage(emptyMap(), RemoteMessage.Notification("في رحلة", null)))
        assertEquals("في رحلة", shadowOf(notifications.allNotifications.last()).contentTitle)
    }

    @Test
    fun passengerScreenStartsTheTripWatchThatTellsOfNewTripsEvery90Seconds() {
        open(PendingTripsActivity::class.java)
        // nextStartedService removes each started service in turn, and the sequence ends at null.
        // first skips other services and throws if the watch was never started.
        val start = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component!!.className == MyBackgroundService::class.java.name }
        // Robolectric only records a started service, so the watch is created and started by hand
        // with the recorded intent.
        val service = Robolectric.buildService(MyBackgroundService::class.java, start).create().startCommand(0, 1).get()
        // Counts poll log lines. The first poll happens right after the start command, before any
        // looper time passes.
        val polls = { ShadowLog.getLogsForTag("service_started!").size }
        // The watch's own notification, kept to tell it apart from a later new-trip alert.
        val watching = shadowOf(service).lastForegroundNotification
        waitFor { polls() == 1 }
        server.trips.add(trip(1, 0))
        // 90 seconds of looper time trigger the next poll, which now finds trip 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90))
        waitFor { shadowOf(service).lastForegroundNotification !== watching }
        val told = shadowOf(service).lastForegroundNotification
        assertEquals("في رحلة جديدة ماشه الحلة", shadowOf(told).contentText)
        // The new-trip alert is posted on a channel with minimum importance.
        assertEquals(NotificationManager.IMPORTANCE_MIN, app.getSystemService(NotificationManager::class.java).getNotificationChannel(told.channelId).importance)
        // The same trips again: no new alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90))
        // By the third poll the same trip list has been seen again, so the foreground notification
        // is still the same object.
        waitFor { polls() == 3 }
        assertSame(told, shadowOf(service).lastForegroundNotification)
    }

    @Test
    fun tripWatchKeepsOnePollHoweverOftenStartedAndStopsWithTheService() {
        val looper = shadowOf(Looper.getMainLooper())
        // Two start commands must still leave only one scheduled poll.
        val watch = Robolectric.buildService(MyBackgroundService::class.java).create().startCommand(0, 1).startCommand(0, 2)
        // Running the first task performs the first poll. The next poll must then be exactly 90
        // seconds away.
        looper.runOneTask()
        assertEquals(Duration.ofSeconds(90), looper.nextScheduledTaskTime - Duration.ofMillis(SystemClock.uptimeMillis()))
        watch.destroy()
        // Destroying the service removes the pending poll, and nextScheduledTaskTime reads zero
        // when nothing is scheduled.
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }
}
