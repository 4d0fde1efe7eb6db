/*
 * Immutable data class pairing an integer id with a pincode string.
 */
package com.jalnemex.toyopay.data.model

data class PincodeModel(
    val id: Int,
    val m_pincode_value: String
)
