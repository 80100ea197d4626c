/*
 * Shows a trip's provider name, phone, seats, street and time, taken from intent extras, and lets
 * the user call the provider. Pressing call checks CALL_PHONE. If it is granted, the number is
 * dialled at once. Otherwise the permission is requested, and onRequestPermissionsResult dials
 * only when the reply carries CALL_REQUEST_CODE and a grant. The cancel button opens
 * PendingTripsActivity.
 */
package com.evvario.geddam.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.evvario.geddam.R
import com.evvario.geddam.extensions.toast
import kotlinx.android.synthetic.main.activity_trip_details.*

class TripDetailsActivity : AppCompatActivity() {

    // Filled by getData from the intent extras of the same names. phone is also read later by
    // makePhoneCall.
    lateinit var phone: String
    lateinit var name: String
    lateinit var seats: String
    lateinit var street: String
    lateinit var time: String

    private val TAG = "PermissionDemo"
    // Matched in onRequestPermissionsResult; replies with any other request code are ignored.
    private val CALL_REQUEST_CODE = 101


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_details)

        // Must run before the call button can be pressed, because makePhoneCall builds its number
        // from phone.
        getData()

        callProviderButton.setOnClickListener {
            setupPermissions()
        }

        cancelTripButton.setOnClickListener {
            startActivity(Intent(this, PendingTripsActivity::class.java))
        }

    }

    // ACTION_CALL dials without asking the user and needs the CALL_PHONE permission; a failure to
    // start the call is printed and shown in a toast.
    private fun makePhoneCall() {
        try {
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:$phone")
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            toast("حصلت مشكلة :( ,معليش حاول تاني ")
        }
    }

    private fun getData() {
        name = intent.getStringExtra("name")
        phone = intent.getStringExtra("phone")
        time = intent.getStringExtra("time")
        seats = intent.getStringExtra("seats")
        street = intent.getStringExtra("street")

        detailsProviderNameTextView.text = name
        detailsPhoneNumberTextView.text = phone
        // The seat count is placed before its label, while the time is placed after its label.
        detailsSeatsTextView.text = "$seats" + "" + "مقاعد"
        detailsStreetTextView.text = street
        detailsTimeTextView.text = "الساعة $time"



    }

    private fun setupPermissions() {
        val permission: Int = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CALL_PHONE
        )
        // When the permission is missing, no call is made here; the call happens only from the
        // permission result callback.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Permission to record denied")
            makeRequest()
        } else {
            makePhoneCall()
        }
    }

    private fun makeRequest() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.CALL_PHONE),
            CALL_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            CALL_REQUEST_CODE -> {
                // An empty result array, which arrives when the request is interrupted, is treated
                // like a denial; the user sees nothing and only a log line is written.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "Permission has been denied by user")
                } else {
                    makePhoneCall()
                }
            }
        }
    }
}
