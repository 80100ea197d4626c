/*
 * Answer body of the trips/cancel call, with its success value.
 */
package com.evvario.geddam.data.remote

data class CancelTripResponse(
    val success: String
)
