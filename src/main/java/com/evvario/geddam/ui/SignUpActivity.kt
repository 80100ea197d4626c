/*
 * Collects a name, phone and password, checks them, registers the user through ApiService, then
 * logs in with the same phone and password and opens MainActivity. A device token is read in
 * onCreate and sent with the registration request, so fetchDeviceToken must run before
 * submitCredentials. The name, phone and password fields are shared state: doRegister fills them,
 * and both network callbacks read them later. SessionManager first receives the registration data
 * and then, after a successful login, the logged-in flag and the access token.
 */
package com.evvario.geddam.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import com.evvario.geddam.extensions.showProgressAlert
import com.evvario.geddam.extensions.toast
import com.evvario.geddam.helpers.SessionManager
import kotlinx.android.synthetic.main.activity_sign_up.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpActivity : AppCompatActivity() {

    /**
     * Set from the form by doRegister and read again asynchronously inside the register and login
     * callbacks, so those requests use whatever these hold when the callbacks run.
     */
    var name = ""
    var phone = ""
    var password = ""
    /**
     * Assigned in onCreate through fetchDeviceToken, before any click can reach submitCredentials,
     * which reads it.
     */
    lateinit var deviceToken: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        fetchDeviceToken()
        doRegisterButton.setOnClickListener { doRegister() }
        alreadyRegisteredButton.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    private fun fetchDeviceToken() {
        // Firebase may have no token yet; the sign-up then sends an empty device token.
        deviceToken = FirebaseInstanceId.getInstance().token ?: ""
        // The token is saved to the session even when it is empty.
        SessionManager(applicationContext).putDeviceToken(deviceToken)
        Log.d("deviceToken", deviceToken)

    }

    /**
     * The checks run in order and only the first failing field gets an error, so an empty name
     * with an empty phone marks only the name field. The password needs at least four characters:
     * "abc" fails and "abcd" passes.
     */
    private fun doRegister() {
        name = registerNameEditText.text.toString()
        phone = registerPhoneEditText.text.toString()
        password = registerPasswordEditText.text.toString()

        if (name.isEmpty()) {
            registerNameEditText.error = "إسمك مطلوب ، ما تستعجل و إكتب إسمك"
        } else if (phone.isEmpty()) {
            registerPhoneEditText.error = "ما بتسجل من غير تلفوووون ، اكتبو أسي"
        } else if (password.isEmpty()) {
            registerPasswordEditText.error = "الباسويرد شان ده تطبيقك إنت ، لازم تعملو"
        } else if (password.length < 4) {
            registerPasswordEditText.error = "الباسويرد قصير، لازم يكون اكتر من اربعة خانات"
        } else {
            submitCredentials()
        }
    }

    private fun submitCredentials() {
        // This progress alert is hidden in every branch of the registration callback, before the
        // toast or the welcome alert is shown.
        showProgressAlert()
        val registerRequest =
            RegisterRequest(name, phone, password, deviceToken)
        ApiService().createUser(registerRequest).enqueue(object : Callback<RegistrationResponse> {
            override fun onFailure(call: Call<RegistrationResponse>, t: Throwable) {
                hideAlerter()
                toast("FAILED")
                Log.e("register_error", t.toString())
            }

            override fun onResponse(
                call: Call<RegistrationResponse>,
                response: Response<RegistrationResponse>
            ) {
                if (response.isSuccessful) {
                    hideAlerter()
                    showAlert("مرحب حبابك", "مرحب بيك في قدام")
                    // On success the request object and each form value are stored, with the type
                    // fixed to "driver", before the login call starts.
                    SessionManager(applicationContext).apply {
                        saveUserData(registerRequest)
                        putUserName(name)
                        putType("driver")
                        putProviderPhone(phone)
                        putPassword(password)
                    }
                    // Login reuses the phone and password fields rather than anything from the
                    // registration response.
                    doLogin()
                } else {
                    hideAlerter()
                    toast("FAILED")
                    Log.e("fail", response.toString())
                }
            }
        })
    }

    /**
     * Runs only after a successful registration. If it fails, the registration data stays saved
     * but no logged-in flag or token is written. No progress alert is shown here, so none is
     * hidden.
     */
    private fun doLogin() {
        val loginRequest = LoginRequest(phone, password)
        ApiService().loginUser(loginRequest).enqueue(object : Callback<LoginNewResponse> {
            override fun onFailure(call: Call<LoginNewResponse>, t: Throwable) {
                toast("FAILED")
                Log.e("register_error", t.toString())
            }

            override fun onResponse(
                call: Call<LoginNewResponse>,
                response: Response<LoginNewResponse>
            ) {
                if (response.isSuccessful) {
                    val sessionManager = SessionManager(applicationContext)
                    sessionManager.putUserLoggedIn(true)
                    // The access token is taken from the login response body and stored after the
                    // logged-in flag is set.
                    sessionManager.putToken(response.body()!!.access_token)
                    startActivity(Intent(applicationContext, MainActivity::class.java))

                } else {
                    toast("FAILED")
                    Log.e("request", phone)
                    Log.e("fail", response.toString())
                }
            }
        })
    }
}
