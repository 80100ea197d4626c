/*
 * Runs as a foreground service that polls the trips endpoint and raises a notification when the
 * number of trips grows. On Android O and later, onCreate promotes the service to the foreground.
 * onStartCommand fetches a baseline list and then schedules doBackground on the main looper. Each
 * poll refills updatedList and compares its size with myListSize. When the size has grown it calls
 * notifyNewTrip, and it then keeps the new size as the baseline. The companion's startService and
 * stopService start and end the service from outside.
 */
package com.evvario.geddam.service

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.evvario.geddam.R
import com.evvario.geddam.api.ApiService
import com.evvario.geddam.api.apiUrl
import com.evvario.geddam.data.remote.NewTripResponse
import com.evvario.geddam.data.remote.TripResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MyBackgroundService : Service() {


    /**
     * Only the request in onStartCommand fills this list, appending to it on every start and never
     * clearing it. Only its size is used, as the first value of myListSize.
     */
    var myList = arrayListOf<NewTripResponse>()
    var updatedList = arrayListOf<NewTripResponse>()
    /**
     * Holds the baseline trip count for comparisons. Example: with a baseline of 5, a poll
     * returning 7 trips notifies and sets the baseline to 7. A later poll of 6 does not notify and
     * sets it to 6, and a poll of 7 after that notifies again.
     */
    var myListSize = 0
    var updatedListSize = 0
    var orderList = arrayListOf<TripResponse>()
    private var notificationManager: NotificationManager? = null
    /**
     * Bound to the main looper, so doBackground runs on the UI thread. The network requests
     * themselves run asynchronously through enqueue.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Returning null means clients cannot bind; the service can only be started.
     */
    override fun onBind(p0: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Gson turns the JSON body into a list of NewTripResponse objects.
        val retrofit = Retrofit.Builder()
                .baseUrl(apiUrl("https://www.service.example/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val service = retrofit.create(ApiService::class.java)
        val call = service.getTrips()
        // On Android, Retrofit delivers these callbacks on the main thread, so the list fields are
        // touched from the same thread as the polling runnable.
        call.enqueue(object : Callback<List<NewTripResponse>> {
            override fun onFailure(call: Call<List<NewTripResponse>>, t: Throwable) {
                Log.e("failed", t.toString())
            }

            override fun onResponse(call: Call<List<NewTripResponse>>, response: Response<List<NewTripResponse>>) {
                if (response.isSuccessful) {
                    myList.addAll(response.body()!!)
                    myListSize = myList.size
                }
            }

        })

        // Poll for trips every 90 seconds on the main looper; a new start replaces the running poll
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.post(object : Runnable {
            override fun run() {
                doBackground()
                mainHandler.postDelayed(this, 90000)
            }
        })
        // If the system kills the process, the service is not recreated until startService is
        // called again.
        return Service.START_NOT_STICKY
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(id: String, name: String, description: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            TODO("VERSION.SDK_INT < N")
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            TODO("VERSION.SDK_INT < O")
        }
        val importance = NotificationManager.IMPORTANCE_LOW
        val mChannel = NotificationChannel(id, name, importance)

        mChannel.description = description
        mChannel.enableLights(true)
        mChannel.lightColor = Color.RED
        mChannel.enableVibration(true)
        mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        notificationManager?.createNotificationChannel(mChannel)
    }

    /**
     * Runs one poll. Only the length of the trip list is compared, so the poll notices when there
     * are more trips, not when trips change or are replaced at the same count.
     */
    private fun doBackground() {
        val retrofit = Retrofit.Builder()
                .baseUrl(apiUrl("https://www.service.example/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val service = retrofit.create(ApiService::class.java)
        val call = service.getTrips()
        call.enqueue(object : Callback<List<NewTripResponse>> {
            override fun onFailure(call: Call<List<NewTripResponse>>, t: Throwable) {
                Log.e("fatal_error", t.toString())
            }

            override fun onResponse(call: Call<List<NewTripResponse>>, response: Response<List<NewTripResponse>>) {
                if (response.isSuccessful) {
                    // Cleared first so that updatedList holds only this response, not earlier
                    // polls.
                    updatedList.clear()
                    updatedList.addAll(response.body()!!)
                    updatedListSize = updatedList.size
                    if(myListSize < updatedListSize){
                        if(updatedList.isNullOrEmpty()){
                            Log.e("empty", response.body().toString())
                        }
                        // This check matches notifyNewTrip's RequiresApi level.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                            notifyNewTrip()
                        }
                    }
                    Log.d("service_started!", response.body().toString())
                    // This runs after every successful response, including one where the list
                    // shrank, so the next poll compares against this count.
                    myListSize = updatedListSize
                }
            }

        })
    }

    fun sendNotification() {
        val notification = Notification.Builder(applicationContext , "com.ra7tak.geddam.service")
            .setContentTitle("في رحلة جديدة!")
            .setContentText("في زول راجع الحلة , خش عشان ترجع معاهو")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setChannelId("com.ra7tak.geddam.service")
            .build()
        notification.sound = Uri.parse("android.resource://" + applicationContext.packageName + "/" + R.raw.notify)
      startForeground(101, notification)
    }

    /**
     * Starting through startForegroundService on O and later requires startForeground soon after
     * the start. So the service is promoted here, with id 1, before any poll result arrives. Below
     * O it runs as an ordinary started service.
     */
    @TargetApi(Build.VERSION_CODES.O)
    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel("my_channel_01", "قداااام", NotificationManager.IMPORTANCE_DEFAULT)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(mChannel)

            val notification = Notification.Builder(this, "my_channel_01").setContentTitle("قداااام")
                    .setContentText("لو جات رحلة ماشه ع الحلة بنوريك")
                    .build()

            startForeground(1, notification)
        }
    }

    /**
     * Removing every pending handler message ends the 90-second loop. Without this, the runnable
     * would keep posting itself to the main looper after the service has been destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Builds an ongoing, minimum-priority notification and shows it through startForeground with
     * id 101, not NotificationManager.notify. It therefore appears as the service's foreground
     * notification rather than as a separate alert.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    fun notifyNewTrip() {
        val NOTIFICATION_CHANNEL_ID = "my_service"
        // Below O no channel is created, and NotificationCompat ignores the channel id on those
        // versions.
        var channelId = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(NOTIFICATION_CHANNEL_ID, "My Background Service")
        }

        val notificationBuilder = NotificationCompat.Builder(this, channelId)

        val notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("قداااام")
                    .setContentText("في رحلة جديدة ماشه الحلة")
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .build()
        } else {
            TODO("VERSION.SDK_INT < LOLLIPOP")
        }

        startForeground(101, notification)
    }

    /**
     * Returns the id it was given so the caller can hand it straight to the builder. Registering
     * an id that already exists on each new trip does not create a second channel.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_MIN)
        chan.lightColor = Color.BLUE
        // On a secure lock screen, the notification's content is hidden.
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(chan)
        return channelId
    }

    companion object {

        /**
         * ContextCompat calls startForegroundService on O and later, which is what requires
         * onCreate to call startForeground; below O it calls plain startService.
         */
        fun startService(context: Context) {
            val startIntent = Intent(context, MyBackgroundService::class.java)
            ContextCompat.startForegroundService(context, startIntent)
        }

        /**
         * Stopping the service leads to onDestroy, which ends the polling loop.
         */
        fun stopService(context: Context) {
            val stopIntent = Intent(context, MyBackgroundService::class.java)
            context.stopService(stopIntent)
        }
    }


}
