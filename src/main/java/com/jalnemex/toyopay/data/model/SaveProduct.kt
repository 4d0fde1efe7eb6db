/*
 * Pairs a product id with a quantity; neither has a default, so both must be given.
 */
package com.jalnemex.toyopay.data.model

data class SaveProduct(
    val productId : String,
    val productQuantity : Int
)
