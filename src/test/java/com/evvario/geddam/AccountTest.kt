/*
 * Drives the sign-up, log-in and link screens of both sides through their real views against a
 * local ApiServer and checks where each one leads. Each success test fills the fields, clicks the
 * button and waits on the main looper until an activity is started. It then compares that
 * activity's class name with the screen the side lands on: MainActivity for drivers,
 * PendingTripsActivity for passengers. The server's accounts map and SessionManager are read
 * afterwards to check what was sent and what was kept. Failure tests instead wait for alert text
 * on the same screen, then assert that nothing was started and no token was stored.
 */
package com.evvario.geddam

import android.view.View
import android.widget.EditText
import com.evvario.geddam.ui.LoginActivity
import com.evvario.geddam.ui.MainActivity
import com.evvario.geddam.ui.PendingTripsActivity
import com.evvario.geddam.ui.RegisterUserActivity
import com.evvario.geddam.ui.SignUpActivity
import com.evvario.geddam.ui.UserLoginActivity
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_register_user.*
import kotlinx.android.synthetic.main.activity_sign_up.*
import kotlinx.android.synthetic.main.activity_user_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountTest : AppTest() {

    /**
     * Types into the fields, clicks the button and waits for the screen that opens next.
     */
    private fun submit(button: View, vararg fields: Pair<EditText, String>): String {
        fields.forEach { (field, text) -> field.setText(text) }
        button.performClick()
        var opened: String? = null
        // The check both polls and captures. next() removes the started intent from Robolectric's
        // queue, so calling it again after the wait would return null; keeping the first non-null
        // value in opened avoids losing it.
        waitFor { next()?.also { opened = it } != null }
        // opened is set here, because waitFor only returns once the check held and throws on
        // timeout.
        return opened!!
    }

    @Test
    fun driverSignsUpAndIsLoggedIn() {
        val screen = open(SignUpActivity::class.java)
        val next = submit(screen.doRegisterButton, screen.registerNameEditText to "عثمان", screen.registerPhoneEditText to "0912", screen.registerPasswordEditText to "secret")
        assertEquals(MainActivity::class.java.name, next)
        val account = server.accounts.getValue("0912")
        // The stored account's device_token must equal the FirebaseInstanceId token, so sign-up
        // sends the push token this phone holds.
        assertEquals(FirebaseInstanceId.getInstance().token, account.device_token)
        assertEquals("عثمان", session.getUserName())
        assertEquals("driver", session.getType())
        assertTrue(session.token.isNotEmpty())
    }

    @Test
    fun driverLogsIn() {
        // register writes the account straight into the server's map, so only the log-in request
        // goes over the network.
        register("0912", "secret")
        val screen = open(LoginActivity::class.java)
        val next = submit(screen.doLoginButton, screen.loginEmailEditText to "0912", screen.loginPasswordEditText to "secret")
        assertEquals(MainActivity::class.java.name, next)
        // The session keeps the typed phone and password and marks the side as driver.
        assertEquals(listOf("0912", "secret", "driver"), listOf(session.getProviderPhone(), session.getPassword(), session.getType()))
        assertTrue(session.token.isNotEmpty())
    }

    @Test
    fun passengerSignsUpAndIsLoggedIn() {
        val screen = open(RegisterUserActivity::class.java)
        val next = submit(screen.userRegisterButton, screen.userRegisterName to "آمنة", screen.userRegisterPhone to "0999", screen.userRegisterPassword to "pass")
        assertEquals(PendingTripsActivity::class.java.name, next)
        // The passenger sign-up sends the typed password unchanged.
        assertEquals("pass", server.accounts.getValue("0999").password)
        assertEquals("user", session.getType())
        assertTrue(session.token.isNotEmpty())
    }

    @Test
    fun passengerLogsIn() {
        register("0999", "pass")
        val screen = open(UserLoginActivity::class.java)
        val next = submit(screen.userDoLoginButton, screen.userPhoneEditText to "0999", screen.userPasswordEditText to "pass")
        assertEquals(PendingTripsActivity::class.java.name, next)
        assertEquals(listOf("0999", "pass", "user"), listOf(session.getProviderPhone(), session.getPassword(), session.getType()))
    }

    @Test
    fun passengerWhoseLogInAfterSignUpCantConnectIsToldSo() {
        val screen = open(RegisterUserActivity::class.java)
        listOf(screen.userRegisterName to "آمنة", screen.userRegisterPhone to "0999", screen.userRegisterPassword to "pass").forEach { (field, text) -> field.setText(text) }
        screen.userRegisterButton.performClick()
        // The sign-up has gone out to the server; the log-in that follows it finds none.
        System.setProperty("geddam.api.url", "http://127.0.0.1:1/api/")
        // Waits for the connection-failure text. The assertions that follow show that the sign-up
        // still reached the server, that the progress text is gone and that no screen opened.
        waitFor { screen.shows("الشبكة كعبة") }
        assertTrue("0999" in server.accounts)
        assertFalse(screen.shows("أصبر"))
        assertNull(next())
    }

    @Test
    fun refusedLogInAndTakenPhoneShowTheErrorAlert() {
        register("0912", "secret")
        val login = open(LoginActivity::class.java)
        login.loginEmailEditText.setText("0912")
        login.loginPasswordEditText.setText("wrong")
        login.doLoginButton.performClick()
        // The server refuses the wrong password, so the screen shows its bad-data alert and does
        // not move on.
        waitFor { login.shows("في مشكلة في البيانات") }
        val signUp = open(RegisterUserActivity::class.java)
        signUp.userRegisterName.setText("آمنة")
        // Reuses the phone registered above, so this passenger sign-up is refused because the
        // phone is taken.
        signUp.userRegisterPhone.setText("0912")
        signUp.userRegisterPassword.setText("pass")
        signUp.userRegisterButton.performClick()
        waitFor { signUp.shows("إتأكد من بياناتك") }
        // Neither failure started an activity or stored a token.
        assertNull(next())
        assertEquals("", session.token)
    }

    @Test
    fun logInFieldChecksShowTheirErrorsAndSendNothing() {
        val screen = open(LoginActivity::class.java)
        // Each click with an incomplete form stops at the first failing check, in this order:
        // empty phone, empty password, then password length.
        screen.doLoginButton.performClick()
        assertNotNull(screen.loginEmailEditText.error)
        screen.loginEmailEditText.setText("0912")
        screen.doLoginButton.performClick()
        assertNotNull(screen.loginPasswordEditText.error)
        screen.loginPasswordEditText.setText("abc")
        screen.doLoginButton.performClick()
        // A three-character password passes the empty check but fails the length rule, which sets
        // this exact message.
        assertEquals("الباسويرد لازم يكون من تمنية خانات", screen.loginPasswordEditText.error)
        // No request went out, since the progress text never appeared.
        assertFalse(screen.shows("أصبر"))
    }

    @Test
    fun logInAndSignUpScreensLinkToEachOther() {
        // Each pair of screens links both ways. next() removes one started intent per call, so
        // each assertion sees only the intent from its own click.
        open(LoginActivity::class.java).doRegistrationTextView.performClick()
        assertEquals(SignUpActivity::class.java.name, next())
        open(SignUpActivity::class.java).alreadyRegisteredButton.performClick()
        assertEquals(LoginActivity::class.java.name, next())
        open(UserLoginActivity::class.java).userDoRegisterTextView.performClick()
        assertEquals(RegisterUserActivity::class.java.name, next())
        open(RegisterUserActivity::class.java).userBackLoginButton.performClick()
        assertEquals(UserLoginActivity::class.java.name, next())
    }
}
