/*
 * Pairs a numeric id with a state name; both are required and have no defaults.
 */
package com.jalnemex.toyopay.data.model

data class StateModel(
    val id : Int,
    val m_state_name : String
)
