/*
 * Wrapper that holds a mutable list of AddressModel entries in its address field.
 */
package com.jalnemex.toyopay.data.model

data class GetAddressModel(
    val address: ArrayList<AddressModel>
)
