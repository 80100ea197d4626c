/*
 * Tests both sides' trip screens against trips seeded into the ApiServer: the driver and passenger
 * lists, their failure views and menus, trip details with the call permission, posting a trip and
 * the driver's own-order screen. Lists are checked after waiting on the looper for the adapter
 * count. Rows are read only after forcing a layout of the RecyclerView. Session state is seeded
 * through logIn or SessionManager setters before a screen opens. Results are then checked on the
 * server's trips list and in the session.
 */
package com.evvario.geddam

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvario.geddam.ui.MainActivity
import com.evvario.geddam.ui.MakeRequestActivity
import com.evvario.geddam.ui.MyOrderActivity
import com.evvario.geddam.ui.PendingTripsActivity
import com.evvario.geddam.ui.SplashActivity
import com.evvario.geddam.ui.TripDetailsActivity
import com.evvario.geddam.ui.UserSelectionActivity
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_make_request.*
import kotlinx.android.synthetic.main.activity_my_order.*
import kotlinx.android.synthetic.main.activity_pending_trips.*
import kotlinx.android.synthetic.main.activity_trip_details.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TripTest : AppTest() {

    private fun RecyclerView.row(position: Int): View {
        // Measures and lays out the list at 480x800 so its rows exist as child views. getChildAt
        // indexes the attached children, so this matches adapter positions only while the first
        // rows are on screen.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
        return getChildAt(position)
    }

    /**
     * Finds the row's status TextView, whose text and colour depend on the trip's status.
     */
    private fun View.status() = findViewById<TextView>(R.id.itemProviderOrderStatusTextView)

    @Test
    fun driverListShowsTheTripsAndItsButtonsAndMenuLeadOn() {
        logIn("0912", "secret", "driver")
        val token = session.token
        server.trips.addAll(listOf(trip(1, 0), trip(2, 1)))
        val screen = open(MainActivity::class.java)
        // Waits for both rows and also for the stored token to differ from the one logIn saved.
        // That way the screen's own token update has finished before anything is checked.
        waitFor { screen.tripListRecyclerView.adapter!!.itemCount == 2 && session.token != token }
        val available = screen.tripListRecyclerView.row(0)
        assertEquals("سايق 1", available.findViewById<TextView>(R.id.providerNameTextView).text)
        // For trip(1, 0), the title view shows the trip's time "1:00", and the time view shows the
        // trip's first string.
        assertEquals("1:00", available.findViewById<TextView>(R.id.dateTitleTextView).text)
        assertEquals("2026-12-11 10:00:00", available.findViewById<TextView>(R.id.itemProviderTimeTextView).text)
        // Status 0 shows the available text in green; status 1 below shows the full text in red.
        assertEquals(listOf("الرحلة متوفرة", Color.GREEN), available.status().let { listOf(it.text, it.currentTextColor) })
        val full = screen.tripListRecyclerView.row(1).status()
        assertEquals(listOf("العربية إتملت", Color.RED), listOf(full.text, full.currentTextColor))
        // The add button leads to MakeRequestActivity, and the myOrders menu item leads to
        // MyOrderActivity.
        screen.addNewTripFab.performClick()
        assertEquals(MakeRequestActivity::class.java.name, next())
        shadowOf(screen).clickMenuItem(R.id.myOrders)
        assertEquals(MyOrderActivity::class.java.name, next())
    }

    @Test
    fun passengerListLoadsAndLogOutLeavesNoSessionForTheNextLaunch() {
        logIn("0999", "pass", "user")
        val token = session.token
        server.trips.addAll(listOf(trip(1, 0), trip(2, 0)))
        val screen = open(PendingTripsActivity::class.java)
        waitFor { screen.allTripsRecyclerView.adapter!!.itemCount == 2 && session.token != token }
        assertEquals(View.VISIBLE, screen.allTripsRecyclerView.visibility)
        // With rows loaded, the list is visible and the no-data text is gone.
        assertEquals(View.GONE, screen.userNoDataText.visibility)
        // The passenger's log-out opens the selection screen and clears the session. A later
        // splash then starts nothing, and the token and type both read empty.
        shadowOf(screen).clickMenuItem(R.id.UserlogOutMenu)
        assertEquals(UserSelectionActivity::class.java.name, next())
        open(SplashActivity::class.java)
        assertNull(next())
        assertEquals("" to "", session.token to session.getType())
        val driver = open(MainActivity::class.java)
        // The driver menu's log-out leads to the same selection screen.
        shadowOf(driver).clickMenuItem(R.id.logOutMenu)
        assertEquals(UserSelectionActivity::class.java.name, next())
    }

    @Test
    fun failedListLoadsShowTheNoDataViews() {
        // Set before either screen opens, so both lists' first load fails to connect.
        System.setProperty("geddam.api.url", "http://127.0.0.1:1/api/")
        val driver = open(MainActivity::class.java)
        val passenger = open(PendingTripsActivity::class.java)
        // A failed load hides each list and shows its no-data text and image.
        waitFor { driver.noDataTextView.visibility == View.VISIBLE && passenger.userNoDataText.visibility == View.VISIBLE }
        assertEquals(View.GONE, driver.tripListRecyclerView.visibility)
        assertEquals(View.VISIBLE, driver.noDataImageView.visibility)
        assertEquals(View.GONE, passenger.allTripsRecyclerView.visibility)
        assertEquals(View.VISIBLE, passenger.userNoDataImage.visibility)
    }

    @Test
    fun tappedTripShowsItsDetailsAndCallsTheDriverOncePermitted() {
        logIn("0999", "pass", "user")
        server.trips.add(trip(1, 0))
        val list = open(PendingTripsActivity::class.java)
        waitFor { list.allTripsRecyclerView.adapter!!.itemCount == 1 }
        // Tapping a row starts TripDetailsActivity, and that same intent is used to open the
        // details screen with the trip's data.
        list.allTripsRecyclerView.row(0).performClick()
        val tapped = started()!!
        assertEquals(TripDetailsActivity::class.java.name, tapped.component!!.className)
        val screen = open(TripDetailsActivity::class.java, tapped)
        // The values come from trip(1, 0): the name, phone "0911" and street of trip 1.
        assertEquals(listOf("سايق 1", "0911", "شارع 1"), listOf(screen.detailsProviderNameTextView, screen.detailsPhoneNumberTextView, screen.detailsStreetTextView).map { it.text.toString() })
        assertTrue(screen.detailsSeatsTextView.text.startsWith("3"))
        assertTrue(screen.detailsTimeTextView.text.endsWith("1:00"))
        // Without CALL_PHONE, the button only requests the permission and starts nothing.
        screen.callProviderButton.performClick()
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions.single())
        assertNull(next())
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // The grant is delivered by hand with the screen's own request code. Once granted, the
        // screen starts ACTION_CALL to the driver's phone.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val call = started()!!
        assertEquals(Intent.ACTION_CALL to "tel:0911", call.action to call.dataString)
        // Cancel returns to the passenger's list.
        screen.cancelTripButton.performClick()
        assertEquals(PendingTripsActivity::class.java.name, next())
    }

    @Test
    fun postedTripIsCheckedInOrderSentAndKept() {
        logIn("0912", "secret", "driver")
        val screen = open(MakeRequestActivity::class.java)
        val fields = listOf(screen.postTripStreetEditText, screen.postTripDriverPostPhoneNumberEditText, screen.postTripDateEditText, screen.postTripSeatsEditText)
        // Each round clicks post while the current field is still empty. Only that field shows an
        // error, not those after it, so the checks run in the order street, phone, time, seats.
        listOf("السوق", "0912", "5:00", "3").forEachIndexed { i, value ->
            screen.postTripButton.performClick()
            assertNotNull(fields[i].error)
            assertTrue(fields.drop(i + 1).all { it.error == null })
            fields[i].setText(value)
        }
        // No trip reached the server while any field failed its check.
        assertTrue(server.trips.isEmpty())
        screen.postTripButton.performClick()
        // Waits for both the stored trip and the screen started after posting.
        waitFor { server.trips.isNotEmpty() && next() != null }
        val trip = server.trips.single()
        assertEquals(listOf("السوق", "0912", "5:00", "3", 0), listOf(trip.street, trip.phone, trip.time, trip.seats, trip.status))
        // Posting also records in the session that a trip exists and which street it uses.
        assertEquals("yes" to "السوق", session.getHasTrip() to session.getProviderStreet())
        screen.postTripCancel.performClick()
        assertEquals(MainActivity::class.java.name, next())
    }

    @Test
    fun refusedPostAndCancelShowTheErrorAlert() {
        // The server refuses this token, so both the post and the cancel below fail.
        session.putToken("not-a-token")
        val post = open(MakeRequestActivity::class.java)
        listOf(post.postTripStreetEditText, post.postTripDriverPostPhoneNumberEditText, post.postTripDateEditText, post.postTripSeatsEditText).forEach { it.setText("1") }
        post.postTripButton.performClick()
        waitFor { post.shows("ما زبطت") }
        // With hasTrip set to "yes", the order screen shows its trip and the cancel button.
        session.putHasTrip("yes")
        val order = open(MyOrderActivity::class.java)
        order.providerOrderCancelTrip.performClick()
        waitFor { order.shows("حصلت مشكلة") }
        // Neither refused call changed the server's trips or opened a screen.
        assertTrue(server.trips.isEmpty())
        assertNull(next())
    }

    @Test
    fun myOrderShowsTheTripAndCancelMarksItFull() {
        logIn("0912", "secret", "driver")
        server.trips.add(trip(1, 0))
        // The name and street shown on the order screen come from these session values, not from
        // the server's trip.
        session.putProviderName("عثمان")
        session.putProviderStreet("السوق")
        session.putHasTrip("yes")
        val screen = open(MyOrderActivity::class.java)
        assertEquals(View.VISIBLE to View.GONE, screen.dataLayout.visibility to screen.noDataLayout.visibility)
        assertEquals("عثمان" to "السوق", screen.orderProviderNameTextView.text.toString() to screen.providerOrderLocationTextView.text.toString())
        // Cancel marks the server's trip full (status 1) and switches the screen to its no-data
        // layout. A fresh open also shows no data, so the change holds for later opens.
        screen.providerOrderCancelTrip.performClick()
        waitFor { screen.shows("حنوري الناس انو عربيتك إتملت") }
        assertEquals(1, server.trips.single().status)
        assertEquals(View.GONE to View.VISIBLE, screen.dataLayout.visibility to screen.noDataLayout.visibility)
        assertEquals(View.VISIBLE, open(MyOrderActivity::class.java).noDataLayout.visibility)
        // The rest-of-trips button returns to the driver's list.
        screen.providerOrderRestTrips.performClick()
        assertEquals(MainActivity::class.java.name, next())
    }

    @Test
    fun myOrderWithoutTripShowsTheNoDataLayout() {
        // A session without hasTrip shows the no-data layout, whose button leads to posting a
        // trip.
        val screen = open(MyOrderActivity::class.java)
        assertEquals(View.GONE to View.VISIBLE, screen.dataLayout.visibility to screen.noDataLayout.visibility)
        screen.makeNewTripButton.performClick()
        assertEquals(MakeRequestActivity::class.java.name, next())
    }
}
