/*
 * Handles user sign-up. On creation it reads the device push token. A button tap then validates
 * the name, phone and password fields in order. If they are filled, the chain checkCredentials,
 * signup, doLogin runs. A successful registration saves the user data and credentials, and a
 * follow-up login fetches an access token before opening PendingTripsActivity. The lateinit fields
 * carry values between these steps: token is set in onCreate, and the other three are set in
 * checkCredentials before signup reads them.
 */
package com.evvario.geddam.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.iid.FirebaseInstanceId
import com.evvario.geddam.R
import com.evvario.geddam.api.ApiService
import com.evvario.geddam.data.remote.LoginNewResponse
import com.evvario.geddam.data.remote.LoginRequest
import com.evvario.geddam.data.remote.RegisterRequest
import com.evvario.geddam.data.remote.RegistrationResponse
import com.evvario.geddam.extensions.hideAlerter
import com.evvario.geddam.extensions.showAlert
import com.evvario.geddam.extensions.showErrorAlert
import com.evvario.geddam.extensions.showProgressAlert
import com.evvario.geddam.helpers.SessionManager

import kotlinx.android.synthetic.main.activity_register_user.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterUserActivity : AppCompatActivity() {

    /**
     * signup and doLogin read these fields and are only reached through checkCredentials, which
     * assigns them first. Reading them earlier would throw UninitializedPropertyAccessException.
     */
    lateinit var name: String
    lateinit var phone: String
    lateinit var password: String
    lateinit var token: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register_user)


        getDeviceToken()


        userRegisterButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkCredentials()
            }
        })

        userBackLoginButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This activity is not finished here, so it stays on the back stack under the
                // login screen.
                startActivity(Intent(this@RegisterUserActivity, UserLoginActivity::class.java))
            }
        })
    }

    private fun getDeviceToken() {
        // A null token from FirebaseInstanceId is replaced so that the lateinit token is always
        // set before signup builds its request.
        token = FirebaseInstanceId.getInstance().token ?: ""

        val sessionManager = SessionManager(applicationContext)
        sessionManager.putDeviceToken(token)
    }


    /**
     * Only the first empty field gets an error and the focus. For example, name "A" with an empty
     * phone and an empty password flags only the phone field. The check is isEmpty, so a value of
     * only spaces passes.
     */
    private fun checkCredentials() {
        name = userRegisterName.text.toString()
        phone = userRegisterPhone.text.toString()
        password = userRegisterPassword.text.toString()

        if (name.isEmpty()) {

            userRegisterName.error = "\u064a\u0627 \u0632\u0648\u0644 \u0647\u0627\u0627 \u062a\u0639\u0627\u0644 \u0627\u0643\u062a\u0628 \u0627\u0633\u0645\u0643 \u062f\u0647"
            userRegisterName.requestFocus()

        } else if (phone.isEmpty()) {

            userRegisterPhone.error = "\u0645\u0627 \u062f\u0627\u064a\u0631\u064a\u0646 \u0646\u0634\u063a\u0644\u0627 \u0644\u064a\u0643, \u0644\u0627\u0632\u0645 \u062a\u0643\u062a\u0628 \u0631\u0642\u0645\u0643"
            userRegisterPhone.requestFocus()

        } else if (password.isEmpty()) {

            userRegisterPassword.error = "\u0645\u0639\u0642\u0648\u0648\u0648\u0648\u0644\u0629 \u0628\u0633!!, \u0644\u0627\u0632\u0645 \u062a\u0643\u062a\u0628 \u0627\u0644\u0628\u0627\u0633\u0648\u064a\u0631\u062f"
            userRegisterPassword.requestFocus()

        } else {
            signup()
        }

    }


    /**
     * The progress alert shown here stays visible through the registration call and, on success,
     * through the login call in doLogin.
     */
    private fun signup() {
        showProgressAlert()


        val apiService = ApiService()

        // The request is built once and reused in the success callback, so the same values that
        // were sent are the ones saved in the session.
        val registerRequest = RegisterRequest(name, phone, password, token)

        apiService.create(registerRequest).enqueue(object : Callback<RegistrationResponse> {
            override fun onFailure(call: Call<RegistrationResponse>, t: Throwable) {
                hideAlerter()
                showErrorAlert("الشبكة كعبة , معليش جرب تاني :( ")
            }

            override fun onResponse(call: Call<RegistrationResponse>, response: Response<RegistrationResponse>) {

                if (response.isSuccessful) {

                    val sessionManager = SessionManager(applicationContext)

                    // The password and phone are stored so that PendingTripsActivity.refreshToken
                    // can log in again later without asking the user.
                    sessionManager.saveUserData(registerRequest)
                    sessionManager.putType("user")
                    sessionManager.putPassword(password)
                    sessionManager.putProviderPhone(phone)

                    // The access token comes from a separate login call with the same phone and
                    // password, made only after registration succeeds.
                    doLogin()

                } else {
                    hideAlerter()
                    showErrorAlert("إتأكد من بياناتك, راجعها و جرب تاني :(")
                }


            }
        })

    }

    private fun doLogin() {

        val loginRequest = LoginRequest(phone, password)


        ApiService().login(loginRequest).enqueue(object : Callback<LoginNewResponse> {
            override fun onFailure(call: Call<LoginNewResponse>, t: Throwable) {
                Log.e("fuckerror", t.toString())
                hideAlerter()
                showErrorAlert("الشبكة كعبة , معليش جرب تاني :( ")
            }

            override fun onResponse(call: Call<LoginNewResponse>, response: Response<LoginNewResponse>) {

                if (response.isSuccessful) {

                    hideAlerter()
                    showAlert("مبروك", "منورين في قدام :)")

                    val sessionManager = SessionManager(applicationContext)
                    // This writes the same token and type keys that
                    // PendingTripsActivity.refreshToken later overwrites.
                    sessionManager.putToken(response.body()!!.access_token)
                    sessionManager.putType("user")

                    // The trip list opens only after the token has been stored, so its first
                    // requests can read the token.
                    val newIntent = Intent(applicationContext, PendingTripsActivity::class.java)
                    startActivity(newIntent)
                } else {
                    showErrorAlert("الرقم ده مسجل في حساب تاني,إتأكد من رقم التلفون")
                }

            }
        })
    }

}
