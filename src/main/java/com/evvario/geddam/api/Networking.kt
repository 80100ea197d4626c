/*
 * Builds the NetworkService on a client with a disk cache and read and write timeouts; the base
 * URL defaults to BASE_URL, and the caller gives the cache directory and size.
 */
package com.evvario.geddam.api

import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Seconds, used for both the read and the write timeout.
 */
private const val NETWORK_CALL_TIMEOUT = 60

fun create(
    baseUrl: String = BASE_URL,
    cacheDir: File,
    cacheSize: Long
): NetworkService {
    return Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(
            OkHttpClient.Builder()
                .cache(Cache(cacheDir, cacheSize))
                .addInterceptor(
                    HttpLoggingInterceptor().apply {
                        // Level NONE keeps the logging interceptor in the chain but logs nothing.
                        level = HttpLoggingInterceptor.Level.NONE
                    }
                )
                .readTimeout(NETWORK_CALL_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .writeTimeout(NETWORK_CALL_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(NetworkService::class.java)
}
