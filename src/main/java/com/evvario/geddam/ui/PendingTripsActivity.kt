/*
 * Loads the trip list from the server and shows it in a RecyclerView, or shows an empty-state
 * image and text instead. onCreate binds the adapter to myList and then starts two independent
 * async requests. The first logs in again with the phone and password stored in SessionManager and
 * saves the new access token. The second fetches the trips. The two requests run with no set order
 * between them, and the background service is started right after both are queued.
 */
package com.evvario.geddam.ui

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.evvario.geddam.R
import com.evvario.geddam.adapter.TripRecyclerAdapter
import com.evvario.geddam.api.ApiService
import com.evvario.geddam.data.remote.LoginNewResponse
import com.evvario.geddam.data.remote.LoginRequest
import com.evvario.geddam.data.remote.NewTripResponse
import com.evvario.geddam.extensions.gone
import com.evvario.geddam.extensions.hide
import com.evvario.geddam.extensions.show
import com.evvario.geddam.helpers.SessionManager
import com.evvario.geddam.service.MyBackgroundService

import kotlinx.android.synthetic.main.activity_pending_trips.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PendingTripsActivity : AppCompatActivity() {

    lateinit var tripRecyclerAdapter: TripRecyclerAdapter
    /**
     * This is the same list instance that is passed to the adapter in onCreate. Appending to it
     * and calling notifyDataSetChanged is how new rows appear. If the field were reassigned later,
     * the adapter would still hold the original instance.
     */
    var myList: ArrayList<NewTripResponse>? = ArrayList<NewTripResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pending_trips)

        setSupportActionBar(userbar)

        // The adapter has to exist before it is attached to the view on the lines below and before
        // getTrips's callback calls notifyDataSetChanged on it.
        tripRecyclerAdapter = TripRecyclerAdapter(applicationContext, myList!!)

        allTripsRecyclerView.layoutManager = LinearLayoutManager(this)
        allTripsRecyclerView.adapter = tripRecyclerAdapter

        refreshToken()
        getTrips()
        MyBackgroundService.startService(this)
    }


    /**
     * Logs in again with the credentials that RegisterUserActivity saved through putPassword and
     * putProviderPhone. A successful login overwrites the stored token and marks the session type
     * as "user".
     */
    private fun refreshToken() {
        val apiService = ApiService()

        val sessionManager = SessionManager(applicationContext)

        val phone = sessionManager.getProviderPhone()
        val password = sessionManager.getPassword()

        apiService.loginUser(LoginRequest(phone, password)).enqueue(object : Callback<LoginNewResponse> {
            // A network failure is ignored here, so whatever token was stored before stays in
            // place.
            override fun onFailure(call: Call<LoginNewResponse>, t: Throwable) {
            }

            override fun onResponse(call: Call<LoginNewResponse>, response: Response<LoginNewResponse>) {

                if (response.isSuccessful) {

                    val sessionManager = SessionManager(applicationContext)
                    sessionManager.putToken(response.body()!!.access_token)
                    sessionManager.putType("user")
                } else {
                    Log.e("error_refresh", response.toString())
                }
            }
        })
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.user_menu, menu)
        return true
    }

    /**
     * The logout item runs doLogOut, and other items are handed to super. The method returns true
     * whatever super returns.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            R.id.UserlogOutMenu -> doLogOut()


            else -> super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * This only clears the session through SessionManager. Nothing here finishes this activity or
     * opens another screen.
     */
    private fun doLogOut() {
        val sessionManager = SessionManager(applicationContext)
        sessionManager.logoutUser()
    }


    /**
     * There are three paths to the empty state: a network failure, a non-successful status, or a
     * null body. Only a non-null body shows the list. For example, a body of [] adds nothing,
     * hides the empty-state views and shows a RecyclerView with zero rows.
     */
    private fun getTrips() {
        pendingOrdersProgressBar.show()

        val apiService = ApiService()

        apiService.getTrips().enqueue(object : Callback<List<NewTripResponse>> {
            override fun onFailure(call: Call<List<NewTripResponse>>, t: Throwable) {
                pendingOrdersProgressBar.hide()
                userNoDataImage.show()
                userNoDataText.show()
                allTripsRecyclerView.gone()
            }

            override fun onResponse(call: Call<List<NewTripResponse>>, response: Response<List<NewTripResponse>>) {
                pendingOrdersProgressBar.hide()

                if (response.isSuccessful) {

                    val data: List<NewTripResponse>? = response.body()

                    if (data != null) {
                        // Items are appended rather than replacing what is there, so a second call
                        // would add every trip twice. Only onCreate calls this method.
                        myList?.addAll(data)
                        tripRecyclerAdapter.notifyDataSetChanged()
                        userNoDataImage.gone()
                        userNoDataText.gone()
                        allTripsRecyclerView.show()
                    } else {
                        userNoDataImage.show()
                        userNoDataText.show()
                        allTripsRecyclerView.gone()
                    }

                } else {
                    userNoDataImage.show()
                    userNoDataText.show()
                    allTripsRecyclerView.gone()
                }

            }
        })

    }

}
