package com.jalnemex.toyopay.data.model

/**
 * Register User Data Model
 */

data class RegisterRequest(
    val userName: String?,
    val userEmail: String?,
    val userPhone: String?,
    val password: String?,
    val randomfactor : String = "8"
)
