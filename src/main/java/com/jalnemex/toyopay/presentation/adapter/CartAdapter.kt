/*
 * Displays the bag's ProductEntity rows but never changes them itself. Plus, minus and delete taps
 * hand a changed copy, or the row, to the listener. What is shown changes only when the owner
 * passes a new list to updateList. The adapter keeps its own list, so the caller's list can change
 * without affecting the screen until the next update.
 */
package com.jalnemex.toyopay.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.local.room.ProductEntity

/**
 * The bag's rows, filled by updateList; quantity changes and deletes go to the listener.
 */
class CartAdapter(
    private val ctx: Context, val listener: CartItemClickAdapter
) : RecyclerView.Adapter<CartAdapter.CartViewHolder>() {
    /**
     * Private copy of the last list given to updateList; it is empty until the first call.
     */
    private val cartList: ArrayList<ProductEntity> = ArrayList()

    class CartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cartImage: ImageView = itemView.findViewById(R.id.cartImage)
        val cartName: TextView = itemView.findViewById(R.id.cartName)
        val cartPrice: TextView = itemView.findViewById(R.id.cartPrice)
        val quantityTvCart: TextView = itemView.findViewById(R.id.quantityTvCart)
        val minusLayout: View = itemView.findViewById(R.id.minusLayout)
        val plusLayout: View = itemView.findViewById(R.id.plusLayout)
        val cartMore: ImageView = itemView.findViewById(R.id.cartMore)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartViewHolder {
        val view = LayoutInflater.from(ctx).inflate(R.layout.cart_item_single, parent, false)
        return CartViewHolder(view)
    }

    override fun onBindViewHolder(holder: CartViewHolder, position: Int) {
        val product = cartList[position]
        holder.cartName.text = product.name
        // Shows the unit price, not price times quantity.
        holder.cartPrice.text = "\u20b9${product.price}"
        holder.quantityTvCart.text = product.qua.toString()

        // Center-crops the image, then rounds its corners.
        val options = RequestOptions().transforms(CenterCrop(), RoundedCorners(16))
        Glide.with(ctx).load(product.image).apply(options).into(holder.cartImage)

        holder.plusLayout.setOnClickListener {
            // Hands over a copy with quantity plus one. The row keeps showing the old number until
            // the updated list arrives: 2 shows as 3 only after updateList.
            listener.onItemUpdateClick(product.copy(qua = product.qua + 1))
        }
        // The quantity does not go below one; the delete control removes the row.
        holder.minusLayout.setOnClickListener {
            if (product.qua > 1) listener.onItemUpdateClick(product.copy(qua = product.qua - 1))
        }
        holder.cartMore.setOnClickListener {
            listener.onItemDeleteClick(product)
        }
    }

    override fun getItemCount(): Int {
        return cartList.size
    }

    fun updateList(newList: List<ProductEntity>) {
        cartList.clear()
        cartList.addAll(newList)
        // Rebinds every row, since the new list may differ anywhere.
        notifyDataSetChanged()
    }
}
