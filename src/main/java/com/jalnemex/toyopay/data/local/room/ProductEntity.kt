package com.jalnemex.toyopay.data.local.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the bag: the product's id, name and image, the quantity and the unit price.
 */
@Entity(tableName = "cart_table")
data class ProductEntity(
    @PrimaryKey
    val pId: String,
    val name: String,
    val image: String,
    val qua: Int,
    val price: Int
)
