/*
 * Small helpers to launch an activity with extras, read colours, build a progress dialog, show
 * short toasts, and lazily read intent extras or fragment arguments by reified type.
 */
package com.evvario.geddam.extensions

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.util.ArrayList

/**
 * Builds an explicit intent for T, puts each pair in as an extra under its key, then starts it.
 */
inline fun <reified T: Activity , W: ArrayList<W>> Context.startActivity(vararg params: Pair<String,W>) : Unit{
    val intent = Intent(this, T::class.java)
    params.forEach {
        intent.putExtra(it.first, it.second)
    }
    startActivity(intent)
}

fun Context.color(res: Int): Int {
    return ContextCompat.getColor(this, res)
}

/**
 * Returns the dialog unshown; the caller must call show().
 */
fun Context.progressDialog(message: String): ProgressDialog {
    val pd = ProgressDialog(this)
    pd.setMessage(message)
    return pd
}

/**
 * Lazy, so extras are read on first access; a missing key or a value of another type yields
 * default.
 */
inline fun <reified T : Any> Activity.extra(key: String, default: T? = null) = lazy {
    val value = intent?.extras?.get(key)
    if (value is T) value else default
}

inline fun <reified T : Any> Activity.extraNotNull(key: String, default: T? = null) = lazy {
    val value = intent?.extras?.get(key)
    // Parsed as value else (default ?: throw), so a missing or mistyped value with no default
    // throws IllegalArgumentException carrying the key.
    if (value is T) value else default ?: throw IllegalArgumentException(key)
}

inline fun <reified T : Any> Fragment.extra(key: String, default: T? = null) = lazy {
    val value = arguments?.get(key)
    if (value is T) value else default
}

inline fun <reified T : Any> Fragment.extraNotNull(key: String, default: T? = null) = lazy {
    val value = arguments?.get(key)
    if (value is T) value else default ?: throw IllegalArgumentException(key)
}

fun Context.toast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
