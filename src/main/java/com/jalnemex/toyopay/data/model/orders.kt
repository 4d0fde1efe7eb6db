/*
 * Groups products under several id fields; the products default is evaluated per call, so each
 * instance gets its own empty list.
 */
package com.jalnemex.toyopay.data.model

data class orders(
    val _id : String = "",
    val id : String = "",
    val account_id : String = "",
    val __v : String = "",
    val products: ArrayList<Product> = ArrayList()

)
