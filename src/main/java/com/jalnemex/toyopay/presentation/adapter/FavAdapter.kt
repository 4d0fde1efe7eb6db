/*
 * Shows favourite products from an internal list that callers replace through updateList. A tap on
 * the card opens ProductDetailsActivity. The intent carries the whole list as "newList", empty
 * sale and cover lists, the row index and the product as JSON. Taps on the cartMore icon go to the
 * FavItemClickAdapter listener.
 */
package com.jalnemex.toyopay.presentation.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.model.Product
import com.jalnemex.toyopay.presentation.activity.ProductDetailsActivity

class FavAdapter(
    private val ctx: Context, val listener: FavItemClickAdapter
) : RecyclerView.Adapter<FavAdapter.FavViewHolder>() {
    /**
     * The adapter keeps its own copy, so later changes to the caller's list have no effect until
     * updateList runs again.
     */
    private val favList: ArrayList<Product> = ArrayList()

    /**
     * Sent as the "saleList" and "coverList" extras, so the details screen receives both as empty
     * lists rather than missing extras.
     */
    private val emptyList: ArrayList<Product> = ArrayList()

    class FavViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cartImage: ImageView
        val cartName: TextView
        val cartMore: ImageView
        val cartPrice: TextView
        val favCard: CardView
        init {
            cartImage = itemView.findViewById(R.id.cartImage)
            cartName = itemView.findViewById(R.id.cartName)
            cartMore = itemView.findViewById(R.id.cartMore)
            cartPrice = itemView.findViewById(R.id.cartPrice)
            favCard = itemView.findViewById(R.id.favCard)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavViewHolder {
        val view =
            LayoutInflater.from(ctx).inflate(R.layout.fav_item_single, parent, false)
        return FavViewHolder(view)
    }

    override fun onBindViewHolder(holder: FavViewHolder, position: Int) {
        val product = favList[position]
        holder.cartName.text = product.productName
        holder.cartPrice.text = "\u20b9${product.productPrice}"

        holder.favCard.setOnClickListener { goDetailsPage(position) }

        // A later setOnClickListener on the same view replaces this one, so a cartMore tap ends up
        // calling only onItemDeleteClick.
        holder.cartMore.setOnClickListener {
            listener.onItemUpdateClick(product)
        }

        val options = RequestOptions().transforms(CenterCrop(), RoundedCorners(16))
        Glide.with(ctx).load(product.productImage).apply(options).into(holder.cartImage)
        //delete the cart

        holder.cartMore.setOnClickListener {
            listener.onItemDeleteClick(product)
        }
    }

    override fun getItemCount(): Int {
        return favList.size
    }

    /**
     * Clears the list, refills it and redraws every row.
     */
    fun updateList(newList: List<Product>) {
        favList.clear()
        favList.addAll(newList)
        notifyDataSetChanged()
    }

    private fun goDetailsPage(position: Int) {
        val i = Intent(ctx, ProductDetailsActivity::class.java)
        // putParcelableArrayListExtra accepts the list only because Product is Parcelable.
        i.putParcelableArrayListExtra("newList", favList)
        i.putParcelableArrayListExtra("saleList", emptyList)
        i.putParcelableArrayListExtra("coverList", emptyList)
        i.putExtra("ProductIndex", position)
        i.putExtra("product", Gson().toJson(favList[position]))
        i.putExtra("type", "Fav")
        // The tag "New" goes with favList being sent as "newList", so "ProductIndex" points into
        // that list.
        i.putExtra("ProductFrom", "New")

        ctx.startActivity(i)
    }
}
