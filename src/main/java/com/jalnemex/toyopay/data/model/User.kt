/*
 * Holds a user profile with its addresses; userAddress is the only field without a default, so
 * every construction must pass it.
 */
package com.jalnemex.toyopay.data.model

data class User(
    val userName: String = "",
    val userImage: String = "",
    val userUid: String = "",
    val userEmail: String = "",
    val userAddress: ArrayList<AddressModel>,
    val userPhone: String = "",
    val message: String = "",
    val randomFactor: String = "3"
)
