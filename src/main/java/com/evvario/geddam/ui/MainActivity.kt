/*
 * Shows the list of trips fetched from the server, renews the stored access token on start, and
 * sends menu and button taps to other screens. onCreate gives tripList to the adapter before
 * either network call starts, so the trips callback only has to append to that same list and
 * notify the adapter. Both calls are enqueued from onCreate and finish independently through their
 * callbacks, in no set order. Logging out, opening orders and starting a new request go through
 * the menu and the floating button.
 */
package com.evvario.geddam.ui

import android.content.Intent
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

import kotlinx.android.synthetic.main.activity_main.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {

    /**
     * Built in onCreate over tripList; the callback in gettingTrips calls notifyDataSetChanged on
     * it, so it has to be assigned before that call is enqueued, as onCreate does.
     */
    lateinit var tripAdapter: TripRecyclerAdapter

    /**
     * The same list instance is shared with the adapter, so rows appended here appear after a
     * notify; it is declared nullable but starts non-null and is unwrapped with !! everywhere.
     */
    var tripList: ArrayList<NewTripResponse>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setSupportActionBar(mainBar)

        // The adapter receives the same list object that gettingTrips fills later.
        tripAdapter = TripRecyclerAdapter(applicationContext, tripList!!)
        tripListRecyclerView.layoutManager = LinearLayoutManager(this)
        tripListRecyclerView.adapter = tripAdapter

        refreshToken()
        gettingTrips()


        addNewTripFab.setOnClickListener {

            startActivity(Intent(this, MakeRequestActivity::class.java))
        }
    }

    // Logs in again with the stored credentials to renew the access token
    private fun refreshToken() {

        val service = ApiService()

        val sessionManager = SessionManager(applicationContext)
        // Whatever phone and password SessionManager has stored are sent as they are in the login
        // request.
        val phone = sessionManager.getProviderPhone()
        val password = sessionManager.getPassword()

        service.loginUser(LoginRequest(phone, password))
            .enqueue(object : Callback<LoginNewResponse>{
                override fun onFailure(call: Call<LoginNewResponse>, t: Throwable) {

                    Log.e("refresh_fatal", t.toString())
                }

                override fun onResponse(
                    call: Call<LoginNewResponse>,
                    response: Response<LoginNewResponse>
                ) {

                    if (response.isSuccessful){
                        Log.d("refresh_success", response.toString())

                        val sessionManager = SessionManager(applicationContext)

                        // On success the new access token replaces the stored one, and the stored
                        // type is set to the literal "driver".
                        sessionManager.putToken(response.body()!!.access_token)
                        sessionManager.putType("driver")
                    }else{
                         Log.e("error_refresh", response.toString())
                    }
                }

            })


    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId)
        {
            R.id.logOutMenu ->
            {
                doLogOut()
            }
            R.id.myOrders ->{
                startActivity(Intent(this, MyOrderActivity::class.java))
            }
            else ->
            {
                super.onOptionsItemSelected(item)
            }
        }
        // Returns true for every item, including ones passed to super, so the result from super is
        // ignored.
        return true
    }

    private fun doLogOut() {

        val sessionManager = SessionManager(applicationContext)
        sessionManager.logoutUser()
    }

    private fun gettingTrips() {

        // The progress bar is shown before the call is enqueued, and each callback path hides it
        // first.
        mainProgressBar.show()

        val service = ApiService()

        service.getTrips()
            .enqueue(object: Callback<List<NewTripResponse>>{
                override fun onFailure(call: Call<List<NewTripResponse>>, t: Throwable) {

                    // A network or conversion failure removes the list and shows the no-data image
                    // and text; the floating button stays visible in every outcome.
                    mainProgressBar.hide()
                    Log.e("fail",t.toString())
                    tripListRecyclerView.gone()
                    noDataImageView.show()
                    noDataTextView.show()
                    addNewTripFab.show()
                }

                override fun onResponse(
                    call: Call<List<NewTripResponse>>,
                    response: Response<List<NewTripResponse>>
                ) {
                    mainProgressBar.hide()

                    if (response.isSuccessful){

                        if (response.body() != null){

                            Log.d("success", response.body().toString())

                            // Appends rather than replaces, so rows would pile up if this ran
                            // twice in one activity; onCreate calls it once.
                            tripList!!.addAll(response.body()!!)
                            tripAdapter.notifyDataSetChanged()

                            tripListRecyclerView.show()
                            noDataImageView.gone()
                            addNewTripFab.show()
                            noDataTextView.gone()


                        }else if(tripList!!.isEmpty()){

                            // Reached when the body is null and tripList is still empty, as on a
                            // first load; the list is hidden rather than gone, and the no-data
                            // text is left unchanged.
                            tripListRecyclerView.hide()
                            noDataImageView.show()
                            addNewTripFab.show()

                        }else if(response.body() == null){

                            // Reached when the body is null while earlier trips are still in
                            // tripList.
                            Log.e("error","void")

                            tripListRecyclerView.gone()
                            noDataImageView.show()
                            addNewTripFab.show()
                            noDataTextView.show()
                        }
                        else{
                            Log.e("failure","errror")

                            tripListRecyclerView.gone()
                            noDataImageView.show()
                            noDataTextView.show()
                            addNewTripFab.show()
                        }
                    }else{
                        // A non-2xx status ends in the same no-data state as a network failure.
                        Log.e("failure", response.toString())
                        tripListRecyclerView.gone()
                        noDataImageView.show()
                        noDataTextView.show()
                        addNewTripFab.show()
                    }
                }

            })
    }
}
