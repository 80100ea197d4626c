/*
 * One trip from the trips list; the adapter shows four fields and passes five on.
 */
package com.evvario.geddam.data.remote

data class NewTripResponse(
    val created_at: String,
    val id: Int,
    val name: String,
    val phone: String,
    val provider_id: Int,
    val seats: String,
    val status: Int,
    val street: String,
    val time: String,
    val updated_at: String
)
