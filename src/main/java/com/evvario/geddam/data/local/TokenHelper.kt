/*
 * Keeps the login state in the private preferences file token_holder: saveUserData writes the
 * token and sets the logged-in flag, the getters read values back with empty or false defaults,
 * and logout clears the file.
 */
package com.evvario.geddam.data.local

import android.content.Context
import android.content.SharedPreferences
import com.evvario.geddam.data.remote.LoginResponse
import com.evvario.geddam.extensions.clear
import com.evvario.geddam.extensions.findPreference
import com.evvario.geddam.extensions.putPreference

class TokenHelper(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(
            "token_holder", Context.MODE_PRIVATE)

    /**
     * Stores the response's token and the logged-in flag.
     */
    fun saveUserData(loginResponse: LoginResponse) {
        prefs.putPreference("token", loginResponse.token)
        prefs.putPreference("user_logged_in", true)
    }
    fun getToken() = prefs.findPreference("token", "")
    /**
     * Nothing here writes img, phone, name or email, so these getters give what other code stored
     * under those keys, or the empty default.
     */
    fun getProfileImageUrl(): String? = prefs.findPreference("img", "")
    fun getPhone(): String? = prefs.findPreference("phone", "")
    fun getName(): String? = prefs.findPreference("name", "")
    fun getEmail(): String? = prefs.findPreference("email", "")
    fun getIsUserLoggedIn(): Boolean = prefs.findPreference("user_logged_in", false)
    /**
     * Overwrites the flag saveUserData sets, so false makes getIsUserLoggedIn report false while
     * the token stays.
     */
    fun rememberMe(rememberMe: Boolean) = prefs.putPreference("user_logged_in", rememberMe)

    fun logout() = prefs.clear()

}
