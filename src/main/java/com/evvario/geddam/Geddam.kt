package com.evvario.geddam

import android.app.Application
import android.content.Intent
import com.evvario.geddam.service.MyFirebaseMessagingService

class Geddam : Application() {

    override fun onCreate() {
        super.onCreate()
        // Starts the messaging service on every process start, so it is running before any screen
        // opens.
        startService(Intent(this,  MyFirebaseMessagingService::class.java))
    }
}
