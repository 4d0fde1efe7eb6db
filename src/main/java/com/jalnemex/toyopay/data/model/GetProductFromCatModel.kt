/*
 * Holds one mutable productCategory string, with an empty default so it can be built without
 * arguments.
 */
package com.jalnemex.toyopay.data.model

data class GetProductFromCatModel(
    var productCategory: String = ""
)
