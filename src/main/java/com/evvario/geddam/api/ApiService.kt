package com.evvario.geddam.api

import android.os.Handler
import android.os.Looper
import com.evvario.geddam.data.remote.CancelTripResponse
import com.evvario.geddam.data.remote.LoginNewResponse
import com.evvario.geddam.data.remote.LoginRequest
import com.evvario.geddam.data.remote.NewTripResponse
import com.evvario.geddam.data.remote.PostTripRequest
import com.evvario.geddam.data.remote.PostTripResponse
import com.evvario.geddam.data.remote.RegisterRequest
import com.evvario.geddam.data.remote.RegistrationResponse
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Must end with a slash, since Retrofit resolves the relative paths in NetworkService against it.
 */
const val BASE_URL = "https://www.rideshare.example/api/"

/**
 * The setting geddam.api.url (a system property) points the app at another API host; without it
 * the given URL stays.
 */
fun apiUrl(default: String): String = System.getProperty("geddam.api.url") ?: default

interface ApiService {

    // Drivers (providers)
    @POST("provider/new")
    fun createUser(@Body request: RegisterRequest): Call<RegistrationResponse>

    @POST("provider/login")
    fun loginUser(@Body request: LoginRequest): Call<LoginNewResponse>

    // Passengers (users)
    @POST("user/new")
    fun create(@Body request: RegisterRequest): Call<RegistrationResponse>

    @POST("user/login")
    fun login(@Body request: LoginRequest): Call<LoginNewResponse>

    @GET("trips")
    fun getTrips(): Call<List<NewTripResponse>>

    @POST("trips/new")
    fun createTrip(@Body request: PostTripRequest): Call<PostTripResponse>

    @POST("trips/cancel")
    fun cancel(): Call<CancelTripResponse>

    companion object {
        /**
         * A non-empty token goes with every request as a bearer token. Callbacks run on the main
         * thread, as the screens that touch their views expect.
         */
        operator fun invoke(token: String = ""): ApiService = Retrofit.Builder()
            .baseUrl(apiUrl(BASE_URL))
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                val request = chain.request().newBuilder()
                if (token.isNotEmpty()) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }.build())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
