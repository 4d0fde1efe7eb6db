/*
 * Value holder for a city: an integer id and its name.
 */
package com.jalnemex.toyopay.data.model

data class CityModel(
    val id: Int,
    val m_city_name: String
)
