/*
 * Tests small helpers outside any screen flow: TokenHelper's logged-in flag, round, the activity
 * extra delegates, the service built by create and doOnConnected on a detached Fragment. It uses
 * the Robolectric runner without the AppTest base, so a test that needs a server opens and closes
 * its own.
 */
package com.evvario.geddam

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.evvario.geddam.api.create
import com.evvario.geddam.data.local.TokenHelper
import com.evvario.geddam.data.remote.LoginResponse
import com.evvario.geddam.extensions.doOnConnected
import com.evvario.geddam.extensions.extra
import com.evvario.geddam.extensions.extraNotNull
import com.evvario.geddam.extensions.round
import com.evvario.geddam.server.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    @Test
    fun tokenHelperKeepsTheLoggedInFlagUntilLogout() {
        val helper = TokenHelper(RuntimeEnvironment.getApplication())
        assertFalse(helper.getIsUserLoggedIn())
        helper.saveUserData(LoginResponse("token"))
        assertTrue(helper.getIsUserLoggedIn())
        // After a saved log-in, rememberMe(false) alone clears the flag, and logout clears it even
        // after rememberMe(true).
        helper.rememberMe(false)
        assertFalse(helper.getIsUserLoggedIn())
        helper.rememberMe(true)
        helper.logout()
        assertFalse(helper.getIsUserLoggedIn())
    }

    @Test
    fun roundGoesHalfUpAndRefusesNegativePlaces() {
        // Rounding goes half up: 2.125 at two places gives 2.13, 2.124 gives 2.12, and 2.5 at zero
        // places gives 3.0. The zero delta demands exact doubles.
        assertEquals(2.13, round(2.125, 2), 0.0)
        assertEquals(2.12, round(2.124, 2), 0.0)
        assertEquals(3.0, round(2.5, 0), 0.0)
        // A negative number of places is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { round(2.5, -1) }
    }

    @Test
    fun extrasFallBackOrThrowWhenMissing() {
        // get() without setup is enough here, since only the intent's single String extra is read.
        val activity = Robolectric.buildActivity(Activity::class.java, Intent().putExtra("name", "عثمان")).get()
        assertEquals("عثمان", activity.extra<String>("name").value)
        assertEquals("none", activity.extra("missing", "none").value)
        // Reading the String extra as Int yields null instead of throwing.
        assertNull(activity.extra<Int>("name").value)
        assertEquals("عثمان", activity.extraNotNull<String>("name").value)
        // When the extra is absent, reading the value throws IllegalArgumentException with the key
        // as its message.
        val missing = assertThrows(IllegalArgumentException::class.java) { activity.extraNotNull<String>("missing").value }
        assertEquals("missing", missing.message)
    }

    @Test
    fun networkServiceSendsItsFieldsAsAForm() = ApiServer().use { server ->
        val service = create(server.url, RuntimeEnvironment.getApplication().cacheDir, 1024)
        assertEquals(200, service.doRegister("0912", "secret").execute().code())
        // After the registration above, a wrong password gets 401 and the right one gets a
        // non-blank token.
        assertEquals(401, service.doLogin("0912", "wrong").execute().code())
        assertTrue(service.doLogin("0912", "secret").execute().body()!!.token.isNotBlank())
        assertEquals(200, service.sendTrip("الجامعة", "0912", "3", "8:00").execute().code())
        val trip = server.trips.single()
        // Each form field lands in its own field of the stored trip, and a new trip starts at
        // status 0.
        assertEquals(listOf("الجامعة", "0912", "3", "8:00", 0), listOf(trip.street, trip.phone, trip.seats, trip.time, trip.status))
    }

    @Test
    fun detachedFragmentCountsAsOffline() {
        var ran = false
        // The fragment is never attached, so it counts as offline and the block does not run.
        Fragment().doOnConnected(msg = R.string.app_name) { ran = true }
        assertFalse(ran)
    }
}
