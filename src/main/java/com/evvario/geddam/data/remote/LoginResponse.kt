/*
 * Answer of NetworkService.doLogin; TokenHelper.saveUserData stores its token.
 */
package com.evvario.geddam.data.remote

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("token")
    val token: String
)
