package com.jalnemex.toyopay.presentation.adapter

import com.jalnemex.toyopay.data.local.room.ProductEntity

/**
 * Row actions of CartAdapter, and the emptying of the bag once an order is placed.
 */
interface CartItemClickAdapter {
    fun onItemDeleteClick(product: ProductEntity)
    fun onItemUpdateClick(product: ProductEntity)
    fun onItemDeleteAllClick()
}
