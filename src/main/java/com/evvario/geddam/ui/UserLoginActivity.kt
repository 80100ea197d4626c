/*
 * Reads a phone number and password, checks that neither is empty, then sends them to the login
 * endpoint asynchronously. On a successful HTTP response it saves the access token, the type
 * "user", the password and the phone through SessionManager and opens PendingTripsActivity.
 * Network failures and non-success responses show an error alert instead. checkCredentials must
 * run before doLogin because it is the only place that fills the lateinit fields.
 */
package com.evvario.geddam.ui

import android.content.Intent
import android.os.Bundle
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
import kotlinx.android.synthetic.main.activity_user_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserLoginActivity : AppCompatActivity() {
    /**
     * Filled only by checkCredentials; doLogin and its callback read them later, so reading them
     * earlier would throw UninitializedPropertyAccessException.
     */
    lateinit var phone: String
    lateinit var password: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_login)
        userDoLoginButton.setOnClickListener {
            checkCredentials()
        }

        userDoRegisterTextView.setOnClickListener { startActivity(Intent(this, RegisterUserActivity::class.java)) }

    }

    /**
     * Stops at the first empty field, sets an inline error on it and focuses it. For example, if
     * both fields are empty, only the phone field is flagged. Text is not trimmed, so a lone space
     * counts as filled in.
     */
    private fun checkCredentials() {
        phone = userPhoneEditText.text.toString()
        password = userPasswordEditText.text.toString()
        if (phone.isEmpty()) {
            userPhoneEditText.error = "ما دخلت رقم تلفونك حنتواصل معاك كيف؟"
            userPhoneEditText.requestFocus()
            return
        }
        if (password.isEmpty()) {
            userPasswordEditText.error = "معقوووولة بس تخش بدون باسويرد؟؟"
            userPasswordEditText.requestFocus()
            return
        }
        doLogin()

    }

    private fun doLogin() {
        // The progress alert stays up until one of the two callbacks calls hideAlerter.
        showProgressAlert()
        val form = LoginRequest(phone, password)
        val retro = ApiService()
        retro.login(form).enqueue(object : Callback<LoginNewResponse> {
            // Retrofit calls this for network or conversion errors, not for HTTP error status
            // codes.
            override fun onFailure(call: Call<LoginNewResponse>, t: Throwable) {
                hideAlerter()
                showErrorAlert("الله حــي, الشبكة كعبة معليش بس حاول تاني :(")
            }

            override fun onResponse(call: Call<LoginNewResponse>, response: Response<LoginNewResponse>) {
                hideAlerter()
                // isSuccessful means a 2xx status; any other code, such as 401, goes to the else
                // branch.
                if (response.isSuccessful) {
                    showAlert("تم :)", "مرحب حبابك يا قديم")
                    val session = SessionManager(applicationContext)
                    session.putToken(response.body()!!.access_token)
                    session.putType("user")
                    session.putPassword(password)
                    session.putProviderPhone(phone)

                    // this@UserLoginActivity is needed because a plain this here would refer to
                    // the anonymous Callback.
                    startActivity(Intent(this@UserLoginActivity, PendingTripsActivity::class.java))
                } else {

                    showErrorAlert("حاول تاني و راجع بياناتك , أو الرقم ما مسجل عندنا عديــل عشان نكون واضحين")
                }

            }
        })

    }
}
