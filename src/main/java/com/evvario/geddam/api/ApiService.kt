package com.evvario.geddam.api

/**
 * Must end with a slash, since Retrofit resolves the relative paths in NetworkService against it.
 */
const val BASE_URL = "https://www.rideshare.example/api/"
