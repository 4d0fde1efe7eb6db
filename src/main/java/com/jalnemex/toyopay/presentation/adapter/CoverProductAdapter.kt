/*
 * Shows the products of coverProductList as single_product cards and keeps a favourites list as a
 * JSON array of Product under the key "favmodellist" in the private "mySharedPref" preferences.
 * Each bind and each heart tap reads that JSON again instead of keeping a long-lived copy. A heart
 * tap either removes the product and writes the list back, or passes the product to
 * addProductToFav through favModelProduct. Tapping the card opens ProductDetailsActivity with only
 * the row index and the tag "Cover".
 */
package com.jalnemex.toyopay.presentation.adapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.local.room.CartViewModel
import com.jalnemex.toyopay.data.model.Product
import com.jalnemex.toyopay.presentation.activity.ProductDetailsActivity

/**
 * Only coverProductList supplies the rows, their count and the product a tap acts on.
 */
class CoverProductAdapter(
    var ctx: Context,
    private val coverProductList: ArrayList<Product>,
    private val saleProductlist: ArrayList<Product>,
    private val newProductList: ArrayList<Product>
) :
    RecyclerView.Adapter<CoverProductAdapter.ViewHolder>() {
    /**
     * Adding and removing favourites both rewrite the whole JSON array in this file, so the last
     * write replaces whatever was stored before.
     */
    val sharedPreferences: SharedPreferences =
        ctx.getSharedPreferences("mySharedPref", Context.MODE_PRIVATE)
    private lateinit var cartViewModel: CartViewModel
    /**
     * Holds the tapped product for addProductToFav, which dereferences it with !!, so it must be
     * set before that call.
     */
    var favModelProduct: Product? = null
    /**
     * Replaced from storage on every bind and heart tap, so it reflects the last successful read
     * rather than state kept per row.
     */
    var favList: ArrayList<Product> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.single_product, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.d("RESULT3: ", coverProductList.toString())

        //Adding favourites
        try {
            val gson = Gson()
            // With no saved value the default "" reaches Gson, which returns null for empty input,
            // so the non-null assignment below throws and the catch skips the icon update.
            val json: String? = sharedPreferences.getString("favmodellist", "")
            val obj: Array<Product> = gson.fromJson(json, Array<Product>::class.java)
            favList = obj.toCollection(ArrayList<Product>())
            when {
                // Membership uses Product's equals, so a stored copy counts only if it compares
                // equal to the current row's product.
                favList.contains(coverProductList[position]) -> {
                    holder.favButton_coverPage.setImageResource(R.drawable.baseline_favorite_24)
                }
                else -> {
                    holder.favButton_coverPage.setImageResource(R.drawable.ic_fav)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reads storage again before deciding, so favourites changed since the bind are seen; if
        // the read fails, favList keeps the contents from the last successful read.
        holder.favButton_coverPage.setOnClickListener {
            try {
                val gson = Gson()
                val json: String? = sharedPreferences.getString("favmodellist", "")
                val obj: Array<Product> = gson.fromJson(json, Array<Product>::class.java)
                favList = obj.toCollection(ArrayList<Product>())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            when {
                // Removes the first equal entry, saves the shortened list and then shows the empty
                // heart.
                favList.contains(coverProductList[position]) -> {
                    favList.remove(coverProductList[position])
                    val editor: SharedPreferences.Editor = sharedPreferences.edit()
                    editor.putString("favmodellist", Gson().toJson(favList))
                    editor.apply()
                    holder.favButton_coverPage.setImageResource(R.drawable.ic_fav)
                    Toast.makeText(ctx, "Removed from Favourites", Toast.LENGTH_SHORT).show()
                }
                else -> {
                    // The add path leaves the reading and saving to addProductToFav, which loads
                    // its own copy of the stored list.
                    favModelProduct = coverProductList[position]
                    addProductToFav()
                    holder.favButton_coverPage.setImageResource(R.drawable.baseline_favorite_24)
                }
            }
        }

        val product = coverProductList[position]
        holder.productBrandName_singleProduct.text = product.productBrand
        holder.productName_singleProduct.text = product.productName
        // Prefixes the rupee sign to the raw price value, with no number formatting.
        holder.productPrice_singleProduct.text = "\u20b9${product.productPrice}"
        holder.productRating_singleProduct.rating = product.productRating
        //Load the product image with Glide.
        val options = RequestOptions().transforms(CenterCrop(), RoundedCorners(16))
        Glide.with(ctx).load(product.productImage).apply(options)
            .into(holder.productImage_singleProduct)
        // Both outcomes set the text, so a recycled card never keeps the previous product's label.
        if (product.productHave) {
            holder.discountTv_singleProduct.text = product.productDisCount
        }
        if (!product.productHave) {
            holder.discountTv_singleProduct.text = "New"
        }
        // Passes the adapter position, which the details screen receives as "ProductIndex".
        holder.itemView.setOnClickListener {
            goDetailsPage(position)
        }
    }

    override fun getItemCount(): Int {
        return coverProductList.size
    }

    /**
     * Looks up the card's views once so that binds do not search the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The view Holders of the single_product layout
        val favButton_coverPage: ImageView // Fav option button
        val productImage_singleProduct: ImageView // Image of product
        val productAddToFav_singleProduct: ImageView // Fav button
        val productRating_singleProduct: RatingBar // Product Ratings
        val productBrandName_singleProduct: TextView // Product Brand name
        val discountTv_singleProduct: TextView // Sale percentage(how much discount? )
        val productName_singleProduct: TextView // Name of the product
        val productPrice_singleProduct: TextView // Price of the product
        val discount_singleProduct: LinearLayout? // Linear layout of the %(sale)
        init {
            // Uses the same view id as productAddToFav_singleProduct, so both fields refer to one
            // ImageView.
            favButton_coverPage = itemView.findViewById(R.id.productAddToFav_singleProduct)
            productImage_singleProduct = itemView.findViewById(R.id.productImage_singleProduct)
            productAddToFav_singleProduct = itemView.findViewById(R.id.productAddToFav_singleProduct)
            productRating_singleProduct = itemView.findViewById(R.id.productRating_singleProduct)
            productBrandName_singleProduct = itemView.findViewById(R.id.productBrandName_singleProduct)
            discountTv_singleProduct = itemView.findViewById(R.id.discountTv_singleProduct)
            productName_singleProduct = itemView.findViewById(R.id.productName_singleProduct)
            productPrice_singleProduct = itemView.findViewById(R.id.productPrice_singleProduct)
            // Declared nullable, so a layout without this id yields null instead of failing here.
            discount_singleProduct = itemView.findViewById(R.id.discount_singleProduct)
        }
    }

    /**
     * Loads the stored favourites into a local list that hides the field of the same name, appends
     * favModelProduct and saves the result. If the read fails, the list starts empty and only this
     * product is saved.
     */
    private fun addProductToFav() {
        var favList: ArrayList<Product> = ArrayList()
        try {
            val gson = Gson()
            val json: String? = sharedPreferences.getString("favmodellist", "")
            val obj: Array<Product> = gson.fromJson(json, Array<Product>::class.java)
            favList = obj.toCollection(ArrayList<Product>())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // No duplicate check is done here; the click handler calls this only when the product is
        // not already in favList.
        favList.add(favModelProduct!!)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putString("favmodellist", Gson().toJson(favList))
        editor.apply()
        Toast.makeText(ctx, "Added to Favourites", Toast.LENGTH_SHORT).show()
    }

    /**
     * Puts only the index and the source tag "Cover" in the intent and no product data.
     */
    private fun goDetailsPage(position: Int) {
        val intent = Intent(ctx, ProductDetailsActivity::class.java)
        intent.putExtra("ProductIndex", position)
        intent.putExtra("ProductFrom", "Cover")
        ctx.startActivity(intent)
    }
}
