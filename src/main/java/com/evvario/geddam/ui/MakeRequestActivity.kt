/*
 * Collects street, phone, date and seats for a new trip, checks that none is empty, and posts the
 * trip with the stored token. makePost copies the inputs into the activity fields, which submit
 * and the async callback read later, so the values sent and the values saved after success are the
 * same. On success the posted details and a has-trip flag are written to SessionManager and
 * MyOrderActivity opens. On failure an error alert appears and the form stays filled for another
 * try.
 */
package com.evvario.geddam.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.evvario.geddam.R
import com.evvario.geddam.api.ApiService
import com.evvario.geddam.data.remote.PostTripRequest
import com.evvario.geddam.data.remote.PostTripResponse
import com.evvario.geddam.extensions.hideAlerter
import com.evvario.geddam.extensions.showAlert
import com.evvario.geddam.extensions.showErrorAlert
import com.evvario.geddam.extensions.showProgressAlert
import com.evvario.geddam.helpers.SessionManager

import kotlinx.android.synthetic.main.activity_make_request.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MakeRequestActivity : AppCompatActivity() {

    /**
     * Each makePost overwrites these from the inputs before validation, so the starting values
     * matter only before the first tap.
     */
    var street = " "
    var phone = ""
    var date = ""
    var seats = ""
    var name = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_request)

        postTripButton.setOnClickListener {
            makePost()
        }

        postTripCancel.setOnClickListener {
            // Cancel opens MainActivity through a new Intent rather than finishing this screen.
            startActivity(Intent(this, MainActivity::class.java))
        }

    }

    private fun makePost() {

        this.street = postTripStreetEditText.text.toString()
        this.phone = postTripDriverPostPhoneNumberEditText.text.toString()
        this.date = postTripDateEditText.text.toString()
        this.seats = postTripSeatsEditText.text.toString()

        // Checks run in the order street, phone, date, seats, and only the first empty field gets
        // an error and focus. For example, with street and phone filled and both date and seats
        // empty, only the date field is flagged. Only an exact empty string fails, so a value made
        // of spaces passes.
        if (street == ""){
            postTripStreetEditText.error = "\u0644\u0627\u0632\u0645 \u062a\u0648\u0631\u064a\u0646\u0627 \u0645\u0627\u0634\u064a \u0628\u064a\u0627\u062a\u0648 \u0634\u0627\u0631\u0639, \u0645\u0627 \u062a\u063a\u0646\u062c"
            postTripStreetEditText.requestFocus()
        }else if(phone == ""){
            postTripDriverPostPhoneNumberEditText.error = "\u0644\u0627\u0632\u0645 \u062a\u0648\u0631\u064a \u0627\u0644\u0646\u0627\u0633 \u0631\u0642\u0645 \u062a\u0644\u0641\u0648\u0646\u0643 \u0634\u0627\u0646 \u064a\u062a\u0648\u0627\u0635\u0644\u0648 \u0645\u0639\u0627\u0643"
            postTripDriverPostPhoneNumberEditText.requestFocus()
        }else if (date == ""){
            postTripDateEditText.error = "\u0645\u0627 \u0645\u0645\u0643\u0646 \u0645\u0639\u0627\u0643 \u064a\u0627\u062e, \u0648\u0631\u064a\u0646\u0627 \u0645\u0627\u0634\u064a \u0645\u062a\u064a\u0646\u061f"
            postTripDateEditText.requestFocus()
        }else if(seats == ""){
            postTripSeatsEditText.error = "\u0648\u0631\u064a\u0646\u0627 \u0639\u0646\u062f\u0643 \u0643\u0645 \u0645\u0642\u0639\u062f \u0641\u0627\u0636\u064a"
            postTripSeatsEditText.requestFocus()
        }
        else{

            // Reached only when all four fields are non-empty.
            submit()
        }
    }

    private fun submit() {
        showProgressAlert()
        val sessionManager = SessionManager(applicationContext)
        // name comes from the stored user name at submit time, not from the form.
        this@MakeRequestActivity.name = sessionManager.getUserName()
        val user = sessionManager.token

        // This ApiService is built with the stored token, unlike the token-less instance
        // MainActivity uses to fetch trips.
        val service = ApiService(user)

        service.createTrip(PostTripRequest(
            providerName = name,
            providerPhone = phone,
            providerStreet =street,
            providerSeats =seats,
            providerTime = date))
            .enqueue(object : Callback<PostTripResponse>{
                // On a network failure the progress alert is replaced by the error alert.
                override fun onFailure(call: Call<PostTripResponse>, t: Throwable) {
                    hideAlerter()
                    showErrorAlert("ما زبطت, جرب تاني")
                }

                override fun onResponse(
                    call: Call<PostTripResponse>,
                    response: Response<PostTripResponse>
                ) {
                    // The progress alert from submit is dismissed before either outcome is shown.
                    hideAlerter()

                    if (response.isSuccessful){
                        showAlert("تم", "ما قصرت تب")

                        val intent = Intent(applicationContext, MyOrderActivity::class.java)

                        // The posted values and a has-trip flag of "yes" are saved before
                        // MyOrderActivity is started.
                        val sesMan = SessionManager(applicationContext)
                        sesMan.putProviderName(name)
                        sesMan.putProviderPhone(phone)
                        sesMan.putProviderStreet(street)
                        sesMan.putProviderSeats(seats)
                        sesMan.putProviderTime(date)
                        sesMan.putHasTrip("yes")


                        startActivity(intent)
                    }else{
                        // On a non-2xx response Retrofit's body() is null, so this logs "null" and
                        // the error body is not read.
                        Log.e("error", response.body().toString())
                        showErrorAlert("ما زبطت, جرب تاني")

                    }
                }

            })
    }
}
