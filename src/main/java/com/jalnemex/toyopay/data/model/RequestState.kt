package com.jalnemex.toyopay.data.model

/**
 * Asks for the states (id 0), the cities of a state or the pincodes of a city.
 */
data class RequestState(
    val type: String,
    val id: Int
)
