/*
 * Immutable value holder for one address, with userUid and addressUid strings alongside the
 * contact and location fields.
 */
package com.jalnemex.toyopay.data.model

data class AddressModel(
    val userUid: String,
    val name: String,
    val phone: String,
    val address: String,
    val city: String,
    val state: String,
    val pincode: String,
    val landmark: String,
    val addressUid : String
)
