package com.evvario.geddam

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evvario.geddam.server.ApiServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

/**
 * The start: runs the app in Robolectric, which stands for the phone, against the API stand-in
 * (stubs/server). It opens the activity that the manifest names as the launcher, found through the
 * package manager as a phone's launcher finds it, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the run if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        // Idling the main looper lets posted work finish before the screen is printed.
        shadowOf(Looper.getMainLooper()).idle()
        println(screen.simpleName + ":")
        print(activity.window.decorView)
    }

    private fun print(view: View) {
        // Only views a user could see are printed. Hidden, transparent or off-screen views and
        // their children are skipped.
        if (!view.isShown || view.alpha == 0f || !view.getGlobalVisibleRect(Rect())) return
        // A group prints its children, never a line of its own.
        if (view is ViewGroup) return (0 until view.childCount).forEach { print(view.getChildAt(it)) }
        // An id of zero or below has no resource name to look up.
        val id = if (view.id > 0) " #" + view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.let { ": $it" } ?: ""
        println("  " + view.javaClass.simpleName + id + text)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ApiServer()
            System.setProperty("geddam.api.url", server.url)
            println("API stand-in at ${server.url}")
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            server.close()
            // The exit code is 0 only when the test passed.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
