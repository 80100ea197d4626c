/*
 * Answer of ApiService's login calls: access token, its expires_in lifetime and type.
 */
package com.evvario.geddam.data.remote

data class LoginNewResponse(
    val access_token: String,
    val expires_in: Int,
    val token_type: String
)
