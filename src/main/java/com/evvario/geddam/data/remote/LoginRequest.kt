/*
 * Request body for both ApiService login calls, carrying phone and password.
 */
package com.evvario.geddam.data.remote

class LoginRequest(val phone: String, val password: String)
