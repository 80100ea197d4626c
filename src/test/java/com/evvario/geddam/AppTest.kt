/*
 * Shared base for the screen tests. Each test gets a fresh ApiServer whose URL goes into the
 * geddam.api.url system property before the test and is cleared after it, so the app's network
 * calls reach that server. The helpers open activities through Robolectric's full lifecycle, read
 * started intents, pump the main looper until a condition holds and search the visible text.
 * Further helpers seed accounts, sessions and trips directly.
 */
package com.evvario.geddam

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evvario.geddam.api.ApiService
import com.evvario.geddam.data.remote.LoginRequest
import com.evvario.geddam.data.remote.NewTripResponse
import com.evvario.geddam.data.remote.RegisterRequest
import com.evvario.geddam.helpers.SessionManager
import com.evvario.geddam.server.ApiServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the app in Robolectric against the API stand-in, which the setting geddam.api.url points at.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ApiServer
    val app get() = RuntimeEnvironment.getApplication()
    val session get() = SessionManager(app)

    @Before
    fun startServer() {
        server = ApiServer()
        // Set before the test body opens any screen, so the app's first request already goes to
        // this server.
        System.setProperty("geddam.api.url", server.url)
    }

    @After
    fun stopServer() {
        server.close()
        // Cleared so one test's server, or a URL a test set itself, does not carry over into the
        // next test.
        System.clearProperty("geddam.api.url")
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the returned activity has
     * its views attached.
     */
    fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(screen, intent).setup().get()

    /**
     * Each call removes the oldest started intent from the queue, so two calls in a row see
     * different intents.
     */
    fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * The next activity that the app started, by class name.
     */
    fun next(): String? = started()?.component?.className

    /**
     * Runs the main looper until check holds, as the phone's main thread would, for 10 s at most.
     */
    fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Background threads deliver their results by posting to the main looper. idle() runs
            // those posts, and the short sleep gives the threads time between rounds. The deadline
            // check throws IllegalStateException with "timed out".
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Matches by substring over every visible TextView's text. A view counts only when isShown
     * holds, so a hidden parent hides all of its children.
     */
    fun Activity.shows(text: String) = texts(window.decorView).any { it.contains(text) }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Puts the account straight into the server's map with a fixed name and device token, skipping
     * the sign-up screen.
     */
    fun register(phone: String, password: String) =
        server.accounts.put(phone, RegisterRequest("سايق", phone, password, "device"))

    /**
     * Registers the account and stores its session as a log-in does.
     */
    fun logIn(phone: String, password: String, type: String) {
        register(phone, password)
        // Logs in through the app's own ApiService so the stored token is one the server accepts.
        // The !! fails the test if the server refused.
        session.putToken(ApiService().loginUser(LoginRequest(phone, password)).execute().body()!!.access_token)
        session.putProviderPhone(phone)
        session.putPassword(password)
        session.putType(type)
    }

    /**
     * For example, trip(1, 0) has id 1, a name and street ending in 1, phone "0911", seats "3" and
     * time "1:00". TripTest shows status 0 as available and status 1 as full.
     */
    fun trip(id: Int, status: Int) =
        NewTripResponse("2026-12-1$id 10:00:00", id, "سايق $id", "091$id", id, "3", status, "شارع $id", "$id:00", "")
}
