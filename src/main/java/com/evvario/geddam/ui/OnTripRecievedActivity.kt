/*
 * Full-screen alert shown when a trip arrives: it turns the screen on over the lock screen, plays
 * a bundled tune, and closes itself after 30 seconds. onCreate first acquires a wake lock and sets
 * the window flags. It then schedules the timed finish and creates and starts the MediaPlayer. The
 * lifecycle callbacks stop playback when the screen is hidden and prepare and start it again when
 * it returns. onDestroy releases both the player and the wake lock. The one button opens a screen
 * chosen by the session's user type.
 */
package com.evvario.geddam.ui

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.view.WindowManager
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.evvario.geddam.R
import com.evvario.geddam.helpers.SessionManager

class OnTripRecievedActivity : AppCompatActivity() {

    /**
     * Both are set in onCreate; every later lifecycle method uses them and assumes that
     * initialization has happened.
     */
    lateinit var player : MediaPlayer
    lateinit var wakeLock : PowerManager.WakeLock



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_trip_recieved)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


        val power = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = power.newWakeLock(
            PowerManager.FULL_WAKE_LOCK,
            "GEDDAM"
        )

        // The wake lock is given a 10-minute timeout, 10*60*1000 = 600000 ms; onDestroy frees it
        // when the alert closes.
        wakeLock.acquire(10*60*1000L /*10 minutes*/);

        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        )

        // The 30-second timer is posted before the player exists, which is fine because it fires
        // long after onCreate returns. The finish it triggers leads to onDestroy.
        startTiming()

        player = MediaPlayer.create(this@OnTripRecievedActivity, R.raw.geddam_tune)

        player.setAudioStreamType(AudioManager.STREAM_MUSIC)

        player.start()

        var cancelBtn = findViewById<Button>(R.id.viewTripsButton)
        cancelBtn.setOnClickListener {

            val userSession = SessionManager(applicationContext)
            val type = userSession.getType()

            // For any type other than "user" or "driver", the click does nothing and the alert
            // stays open until the timer closes it.
            if (type == "user") {
                startActivity(Intent(this@OnTripRecievedActivity,PendingTripsActivity::class.java))
                finish()
            }else if (type == "driver") {
                startActivity(Intent(this@OnTripRecievedActivity,MainActivity::class.java))
                finish()
            }

        }
    }

    private fun startTiming() {

        // A Handler created with no arguments posts to the current thread's looper. 30000 ms is 30
        // seconds.
        Handler().postDelayed({
            finish()
        },30000)

    }

    override fun onResume() {
        super.onResume()
        player.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.stop()
        player.release()
        // The timed acquire may already have run out, and releasing a wake lock that is not held
        // throws, so isHeld is checked first.
        if (wakeLock.isHeld) wakeLock.release()

    }

    override fun onRestart() {
        super.onRestart()
        // A stopped MediaPlayer must be prepared again before it can play after onStop.
        player.prepare()
        player.start()
    }

    override fun onStart() {
        super.onStart()
        player.start()
    }

    override fun onStop() {
        super.onStop()
        // Stopping leaves the player in the stopped state, which onRestart leaves by preparing
        // again.
        player.stop()
        
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The tune stops here at once; player.release and the wake lock release still happen in
        // onDestroy after finish.
        player.stop()
        finish()
    }
}
