/*
 * Holds the email and new password for a password reset; the third field has a preset string
 * default.
 */
package com.jalnemex.toyopay.data.model

data class ResetPasswordRequest(
    val email : String,
    val password : String,
    val randomfactor : String = "8"
)
