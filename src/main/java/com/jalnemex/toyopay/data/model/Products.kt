package com.jalnemex.toyopay.data.model

/**
 * The three product rows of the home screen, as /getproduct and CoverProducts.json give them.
 */
data class Products(
    val coverProduct: ArrayList<Product> = ArrayList(),
    val newProduct: ArrayList<Product> = ArrayList(),
    val saleProduct: ArrayList<Product> = ArrayList()
)
