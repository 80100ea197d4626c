/*
 * Lets a driver sign in with a phone number and password. doLogin trims both fields into the phone
 * and password properties and shows a field error for the first failed check; otherwise it calls
 * submittingCredentials. That method shows a progress alert and posts a LoginRequest through
 * ApiService asynchronously. On success it saves the token, password, phone and the "driver" type
 * in SessionManager, then opens MainActivity. Network failures and unsuccessful responses replace
 * the progress alert with an error alert. A text link opens SignUpActivity.
 */
package com.evvario.geddam.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.evvario.geddam.R
import com.evvario.geddam.api.ApiService
import com.evvario.geddam.data.remote.LoginNewResponse
import com.evvario.geddam.data.remote.LoginRequest
import com.evvario.geddam.extensions.hideAlerter
import com.evvario.geddam.extensions.showAlert
import com.evvario.geddam.extensions.showErrorAlert
import com.evvario.geddam.extensions.showProgressAlert
import com.evvario.geddam.helpers.SessionManager
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    /**
     * Kept as properties because the asynchronous callback reads phone and password after doLogin
     * has returned.
     */
    var phone = ""
    var password = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        doLoginButton.setOnClickListener {
            doLogin()
        }

        doRegistrationTextView.setOnClickListener {
            startActivity(Intent(this, SignUpActivity::class.java))
        }
    }

    private fun doLogin() {
        this.phone = loginEmailEditText.text.toString().trim()
        this.password = loginPasswordEditText.text.toString().trim()
        // Only the first failing check sets an error, checked in order: empty phone, empty
        // password, then a password shorter than 4 characters. For example, a 3-character password
        // gets an error and no request is sent.
        when {
            phone.isEmpty() -> loginEmailEditText.error = "لازم تدخل التلفون السجلت البيهو!"
            password.isEmpty() -> loginPasswordEditText.error = "لازم تدخل الباسويرد يا ريس"
            password.length < 4 -> loginPasswordEditText.error = "الباسويرد لازم يكون من تمنية خانات"
            else -> submittingCredentials()
        }
    }

    private fun submittingCredentials() {
        showProgressAlert()

        val loginRequest = LoginRequest(phone, password)

        // enqueue runs the call off the main thread, and on Android Retrofit delivers the
        // callbacks on the main thread by default. That is why alerts and activities are started
        // directly inside them.
        ApiService().loginUser(loginRequest).enqueue(object : Callback<LoginNewResponse> {
            override fun onFailure(call: Call<LoginNewResponse>, t: Throwable) {
                hideAlerter()
                showErrorAlert("الشبكة كعبة معليش حاول تاني")
                Log.e("loginError",t.toString())
            }

            override fun onResponse(call: Call<LoginNewResponse>, response: Response<LoginNewResponse>) {
                // isSuccessful covers HTTP 2xx codes. The body is then read for access_token with
                // a non-null assertion.
                if (response.isSuccessful) {
                    hideAlerter()
                    showAlert("حبابك", "مرحب بيك معانا تاني...")
                    val sessionManager = SessionManager(applicationContext)
                    sessionManager.putToken(response.body()!!.access_token)
                    sessionManager.putPassword(password)
                    sessionManager.putProviderPhone(phone)
                    sessionManager.putType("driver")
                    // LoginActivity is not finished here, so it stays on the back stack beneath
                    // MainActivity.
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                } else {
                    // Non-2xx responses land here and the response body is not read.
                    hideAlerter()
                    showErrorAlert("في مشكلة في البيانات الدخلتها, راجعها و حاول تاني")
                }
            }
        })
    }

}
