package com.evvario.geddam.data.remote

/**
 * One request for both sides' sign-up; device_token is the push token that rings this phone.
 */
data class RegisterRequest(
    val name: String,
    val phone: String,
    val password: String,
    val device_token: String
)
