/*
 * Holds the user profile returned after a reset; the phone is a Long here but a String in User.
 */
package com.jalnemex.toyopay.data.model

data class ResetPasswordResponse (
    val userName : String,
    val userImage : String,
    val userUid: String,
    val userEmail : String,
    val userPhone : Long
        )
