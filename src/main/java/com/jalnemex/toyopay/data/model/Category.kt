/*
 * Value holder pairing a category name with an Image string.
 */
package com.jalnemex.toyopay.data.model

data class Category(
    val name: String,
    val Image: String
) {}
