/*
 * Bundles a posted trip's provider name, phone, street, seats and time as strings.
 */
package com.evvario.geddam.data.remote

data class PostTripRequest(
    val providerName: String,
    val providerPhone: String,
    val providerStreet: String,
    val providerSeats: String,
    val providerTime: String
)
