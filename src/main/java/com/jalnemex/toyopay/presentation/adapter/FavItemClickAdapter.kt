package com.jalnemex.toyopay.presentation.adapter

import com.jalnemex.toyopay.data.model.Product

/**
 * Row actions of FavAdapter; the product may be null per the signatures.
 */
interface FavItemClickAdapter {
    fun onItemUpdateClick(product: Product?)
    fun onItemDeleteClick(product: Product?)
}
