/*
 * Declares form-encoded user calls: sign-up and login send phone and password as form fields, and
 * sendTrip posts a trip's street, phone, seats and time to user/sendPush. Sign-up and trip calls
 * share one success body through type aliases.
 */
package com.evvario.geddam.api

import com.evvario.geddam.data.remote.LoginResponse
import com.evvario.geddam.data.remote.RegistrationResponse
import com.evvario.geddam.data.remote.TripResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

 interface NetworkService {

    @FormUrlEncoded
    @POST("user/new")
     fun doRegister(@Field("phone") phoneNumber: String, @Field("password") password: String) : Call<RegistrationResponse>

    @FormUrlEncoded
    @POST("user/login")
     fun doLogin(@Field("phone") phoneNumber: String, @Field("password") password: String) : Call<LoginResponse>

    @FormUrlEncoded
    @POST("user/sendPush")
    fun sendTrip(@Field("street") street: String, @Field("phone") phoneNumber: String, @Field("seats") emptySeats: String, @Field("time") time:String):Call<TripResponse>
}
