/*
 * Wraps one list of Product objects under the property named Product.
 */
package com.jalnemex.toyopay.data.model

data class ProFromCatListModel(
    val Product: ArrayList<Product>
)
