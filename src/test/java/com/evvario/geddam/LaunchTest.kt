/*
 * Checks where the app goes from launch. With no session the splash shows intro slides; with a
 * stored token it routes directly by stored type. The user-selection screen's two buttons are
 * checked too. next() removes one started intent per call, so each assertion sees the intent
 * caused by the step just before it.
 */
package com.evvario.geddam

import android.widget.Button
import com.evvario.geddam.ui.MainActivity
import com.evvario.geddam.ui.PendingTripsActivity
import com.evvario.geddam.ui.SplashActivity
import com.evvario.geddam.ui.LoginActivity
import com.evvario.geddam.ui.UserLoginActivity
import com.evvario.geddam.ui.UserSelectionActivity
import kotlinx.android.synthetic.main.activity_user_selection.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LaunchTest : AppTest() {

    @Test
    fun withoutSessionTheIntroSlidesShowAndPagingPastTheLastOpensUserSelection() {
        val splash = open(SplashActivity::class.java)
        // The splash opens on the first intro slide's text.
        assertTrue(splash.shows("\u0623\u0645 \u0645\u063a\u062f"))
        val next = splash.window.decorView.buttonWith("التالي")
        // Three clicks page through the slides without starting anything. The fourth click, on the
        // last slide, opens UserSelectionActivity and finishes the splash.
        repeat(3) { next.performClick() }
        assertNull(next())
        assertTrue(splash.shows("\u0627\u0644\u0645\u063a\u0627\u062f\u0629"))
        next.performClick()
        assertEquals(UserSelectionActivity::class.java.name, next())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aStoredTokenRoutesByType() {
        session.putToken("token")
        session.putType("user")
        // With a token the splash finishes at once and routes by type: "user" goes to
        // PendingTripsActivity and "driver" to MainActivity.
        assertTrue(open(SplashActivity::class.java).isFinishing)
        assertEquals(PendingTripsActivity::class.java.name, next())
        session.putType("driver")
        open(SplashActivity::class.java)
        assertEquals(MainActivity::class.java.name, next())
    }

    @Test
    fun eachSideOpensItsLogIn() {
        val selection = open(UserSelectionActivity::class.java)
        selection.imNormalUserButton.performClick()
        assertEquals(UserLoginActivity::class.java.name, next())
        selection.imProviderButton.performClick()
        assertEquals(LoginActivity::class.java.name, next())
    }

    /**
     * Requires exactly one view with that text, and that view must be a Button; single() and the
     * cast throw otherwise.
     */
    private fun android.view.View.buttonWith(text: String): Button {
        val found = ArrayList<android.view.View>()
        findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT)
        return found.single() as Button
    }
}
