/*
 * Order reply: a Product list, an orders list and an intent URL, each defaulting to empty.
 */
package com.jalnemex.toyopay.data.model

data class PlaceOrderResponse(
    val order: ArrayList<Product> = ArrayList(),
    val orders: ArrayList<orders> = ArrayList(),
    val intent_url: String = ""
)
