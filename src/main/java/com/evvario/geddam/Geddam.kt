package com.evvario.geddam

import android.app.Application
import android.content.Intent
import com.evvario.geddam.extensions.justTry
import com.evvario.geddam.service.MyFirebaseMessagingService

class Geddam : Application() {

    override fun onCreate() {
        super.onCreate()
        // Starts the messaging service on every process start, so it is running before any screen
        // opens. A process started in the background may not start services; the push host then
        // starts it itself when a message comes.
        justTry { startService(Intent(this,  MyFirebaseMessagingService::class.java)) }
    }
}
