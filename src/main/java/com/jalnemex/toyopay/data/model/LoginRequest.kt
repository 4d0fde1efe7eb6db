package com.jalnemex.toyopay.data.model

/**
 * Login User Data Model
 */

data class LoginRequest(
    val email: String?,
    val password: String?,
    val randomfactor : String = "8"
)
