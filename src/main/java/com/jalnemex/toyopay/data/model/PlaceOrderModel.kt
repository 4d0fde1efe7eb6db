package com.jalnemex.toyopay.data.model

/**Place Order Model */
data class PlaceOrderModel(
    var userUid : String ="",
    var rzpStatus : String = "0",
    var intentId : Int = 0,
    var products : ArrayList<SaveProduct> = ArrayList(),
    var addressUid : String ="",
    var amount : String ="",
)
