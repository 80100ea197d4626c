/*
 * Helpers that format epoch-millisecond Longs as dates, run a block only when ConnectivityManager
 * reports an active connection, round doubles to decimal places, and run a block while swallowing
 * anything it throws.
 */
package com.evvario.geddam.extensions

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.net.SocketTimeoutException
import java.text.DateFormat
import java.util.Locale

/**
 * DateFormat.format reads the Long as milliseconds since the epoch; MEDIUM gives a
 * locale-dependent date without time.
 */
fun Long.toDateString(dateFormat: Int = DateFormat.MEDIUM) =
        DateFormat.getDateInstance(dateFormat, Locale.getDefault()).format(this)


inline fun Context.doOnConnected(
        msg: Int = 0,
        onConnected: () -> Unit
) {

    val connectivityManager = this
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo
    // The toast only shows when offline and msg is a nonzero resource id, so the
    // default 0 stays silent.
    if (networkInfo != null && networkInfo.isConnectedOrConnecting)
        // Every exception from onConnected is printed and swallowed; only a SocketTimeoutException
        // also shows a short toast.
        try {
            onConnected()

        } catch (e: Exception) {
            if (e is SocketTimeoutException)
                this.toast("في مشكلة في النت , حاول تامي")
            e.printStackTrace()
        }
    else if (msg != 0)
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}

inline fun Fragment.doOnConnected(
        msg: Int = 0,
        onConnected: () -> Unit
) {
    // A detached fragment has no activity: it counts as offline, and no toast is shown.
    val connectivityManager = this.activity
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    val networkInfo = connectivityManager?.activeNetworkInfo
    if (networkInfo != null && networkInfo.isConnectedOrConnecting)
        try {
            onConnected()

        } catch (e: Exception) {
            if (e is SocketTimeoutException)
                this.context?.toast("في مشكلة في النت , حاول تامي")
            e.printStackTrace()
        }
    else if (msg != 0)
        this.activity?.let { Toast.makeText(it, msg, Toast.LENGTH_LONG).show() }
}


/**
 * Scales by 10^places, rounds with Math.round and scales back: round(3.14159, 2) gives 314.159,
 * then 314, then 3.14; negative places throw.
 */
fun round(value: Double, places: Int): Double {
    if (places < 0) throw IllegalArgumentException()

    val factor = Math.pow(10.0, places.toDouble()).toLong()
    return Math.round(value * factor).toDouble() / factor
}

/**
 * Catches Throwable, so Errors are also printed and dropped, and execution continues.
 */
inline fun justTry(block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}
