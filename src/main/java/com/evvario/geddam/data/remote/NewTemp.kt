package com.evvario.geddam.data.remote

/**
 * Carries only the success field; its name must match the JSON key.
 */
data class NewTemp(
    val success: String
)
