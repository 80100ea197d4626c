package com.evvario.geddam.data.remote

/**
 * Carries only the success field; its name must match the JSON key.
 */
data class NewTemp(
    val success: String
)

/**
 * Sign-up and trip posting answer with the same success body.
 */
typealias RegistrationResponse = NewTemp
typealias TripResponse = NewTemp
typealias PostTripResponse = NewTemp
