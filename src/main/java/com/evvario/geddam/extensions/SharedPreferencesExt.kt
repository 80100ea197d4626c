package com.evvario.geddam.extensions

import android.content.SharedPreferences

/**
 * Reads key as the type of default (String, Int or Boolean), falling back to default when the key
 * was never written.
 */
@Suppress("UNCHECKED_CAST")
fun <T> SharedPreferences.findPreference(key: String, default: T): T = when (default) {
    is String -> getString(key, default)
    is Int -> getInt(key, default)
    is Boolean -> getBoolean(key, default)
    else -> throw IllegalArgumentException(key)
} as T

/**
 * An unsupported type throws inside the block, before apply, so nothing is written. Otherwise
 * apply writes to disk later, while reads see the value at once.
 */
fun <T> SharedPreferences.putPreference(key: String, value: T) = edit().apply {
    when (value) {
        is String -> putString(key, value)
        is Int -> putInt(key, value)
        is Boolean -> putBoolean(key, value)
        else -> throw IllegalArgumentException(key)
    }
}.apply()

/**
 * Removes every key in this preferences file, not only those written through putPreference.
 */
fun SharedPreferences.clear() = edit().clear().apply()
