/*
 * Shows the user's current trip with a provider, read from SessionManager, or an empty state when
 * there is none, and lets the user cancel the trip. onCreate shows the progress bar and wires
 * three buttons. It then picks fillTheData or emptyViews from the session's trip flag. Both of
 * those hide the progress bar and toggle dataLayout and noDataLayout in opposite directions.
 * doCancel sends the cancel call through ApiService with the session token. On success it sets the
 * flag to "no" and switches to the empty views, so the next onCreate also takes the empty branch.
 */
package com.evvario.geddam.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.evvario.geddam.R
import com.evvario.geddam.api.ApiService
import com.evvario.geddam.data.remote.CancelTripResponse
import com.evvario.geddam.extensions.gone
import com.evvario.geddam.extensions.hide
import com.evvario.geddam.extensions.hideAlerter
import com.evvario.geddam.extensions.show
import com.evvario.geddam.extensions.showAlert
import com.evvario.geddam.extensions.showErrorAlert
import com.evvario.geddam.extensions.showProgressAlert
import com.evvario.geddam.helpers.SessionManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyOrderActivity : AppCompatActivity() {

    /**
     * These hold the provider details copied from the session by fillTheData and stay empty
     * strings until it runs.
     */
    var name : String? = ""
    var phone : String? = ""
    var street : String? = ""
    var seats : String? = ""
    var time : String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)

        var progressBar = findViewById<ProgressBar>(R.id.myOrderProgressBar)
        progressBar.show()


        var newOrderBtn = findViewById<Button>(R.id.makeNewTripButton)
        newOrderBtn.setOnClickListener {
            startActivity(Intent(this@MyOrderActivity,MakeRequestActivity::class.java))
        }

        val userSession = SessionManager(applicationContext)

        // Only the exact string "yes" shows the trip; any other value, including null, leads to
        // the empty state.
        if (userSession.getHasTrip() == "yes") {

            fillTheData()
        }else {
            emptyViews()
        }

        var cancelTripBtn = findViewById<Button>(R.id.providerOrderCancelTrip)
        cancelTripBtn.setOnClickListener {

            doCancel()
        }

        var viewTrips = findViewById<Button>(R.id.providerOrderRestTrips)
        viewTrips.setOnClickListener {
            startActivity(Intent(this@MyOrderActivity,MainActivity::class.java))
        }

    }

    /**
     * Empty state: the progress bar is hidden, the trip details layout is removed from the layout
     * pass, and the no-data layout is shown.
     */
    private fun emptyViews() {

        var progressBar = findViewById<ProgressBar>(R.id.myOrderProgressBar)
        progressBar.hide()

        var dataLay = findViewById<ConstraintLayout>(R.id.dataLayout)
        dataLay.gone()

        var noDataLayout = findViewById<ConstraintLayout>(R.id.noDataLayout)
        noDataLayout.show()
    }

    private fun doCancel() {

        // The progress alert stays up until one of the two callbacks calls hideAlerter, which is
        // why both callbacks start with it.
        showProgressAlert()
        // The token is read from a fresh SessionManager at click time rather than stored when the
        // screen opens.
        var session = SessionManager(applicationContext)

        ApiService(session.token).cancel().enqueue(object : Callback<CancelTripResponse>{
            override fun onFailure(call: Call<CancelTripResponse>, t: Throwable) {
                hideAlerter()

                showErrorAlert("أحيي يا لطيف , الشبكة كعبة حاول تاني")
                Log.e("fatal",t.toString())
            }

            override fun onResponse(
                call: Call<CancelTripResponse>,
                response: Response<CancelTripResponse>
            ) {
                hideAlerter()
                // A successful cancel drops the session's trip flag, so this screen and later visits
                // show the empty state.
                if (response.isSuccessful) {
                    session.putHasTrip("no")
                    emptyViews()
                    showAlert("كلو تمام","حنوري الناس انو عربيتك إتملت")
                }else {
                    showErrorAlert("حصلت مشكلة :( ,معليش حاول تاني ")
                    Log.e("changeError",""+response.body())
                }
            }
        })
    }


    /**
     * Switches to the details layout, then copies the provider's name, phone, street, seats and
     * time from the session into the fields and text views.
     */
    private fun fillTheData() {

        var progressBar = findViewById<ProgressBar>(R.id.myOrderProgressBar)
        progressBar.hide()

        var noDataLayout = findViewById<ConstraintLayout>(R.id.noDataLayout)
        noDataLayout.gone()

        var dataLay = findViewById<ConstraintLayout>(R.id.dataLayout)
        dataLay.show()

        var userSession = SessionManager(applicationContext)

        name = userSession.getProviderName()
        phone = userSession.getProviderPhone()
        street = userSession.getProviderStreet()
        seats = userSession.getProviderSeats()
        time = userSession.getProviderTime()

        var nameText = findViewById<TextView>(R.id.orderProviderNameTextView)
        nameText.text = name

        var phoneText = findViewById<TextView>(R.id.providerOrderPhoneNumberText)
        phoneText.text = phone

        var seatText = findViewById<TextView>(R.id.providerORderSeatsTextView)
        // The seat count goes before a fixed Arabic word; if seats is null, the Kotlin template
        // prints the text "null".
        seatText.text = "$seats مقاعد"

        var locationText = findViewById<TextView>(R.id.providerOrderLocationTextView)
        locationText.text = street

        var timeText = findViewById<TextView>(R.id.providerOrderTimeTextView)
        // The time is appended after a fixed prefix written as Unicode escapes.
        timeText.text = "\u0627\u0644\u0633\u0640\u0627\u0639\u0629 $time"
    }


}
