package com.evvario.geddam.api

import com.evvario.geddam.data.remote.LoginResponse
import com.evvario.geddam.data.remote.RegistrationResponse
import com.evvario.geddam.data.remote.TripResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

 interface NetworkService {

    @POST("user/new")
     fun doRegister(@Body phoneNumber: String, password: String) : Call<RegistrationResponse>

    @POST("user/login")
     fun doLogin(@Body phoneNumber: String, password: String) : Call<LoginResponse>

    @POST("user/sendPush")
    fun sendTrip(@Body street: String, phoneNumber: String, emptySeats: String, time:String):Call<TripResponse>
}
