/*
 * Describes a shop; every field defaults to an empty string, so Shop() needs no arguments.
 */
package com.jalnemex.toyopay.data.model

data class Shop(
    val shopName: String = "",
    val shopImage: String = "",
    val shopAddress: String = ""
)
