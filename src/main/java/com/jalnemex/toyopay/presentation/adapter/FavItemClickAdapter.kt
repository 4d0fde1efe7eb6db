/*
 * Callbacks that FavAdapter calls with the row's Product when its cartMore icon is tapped.
 */
package com.jalnemex.toyopay.presentation.adapter

import com.jalnemex.toyopay.data.model.Product

/**
 * Row actions of FavAdapter.
 */
interface FavItemClickAdapter {
    fun onItemUpdateClick(product: Product)
    fun onItemDeleteClick(product: Product)
}
