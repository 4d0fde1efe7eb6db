/*
 * Backs a RecyclerView over a list of Product in one of two modes chosen by heading. When heading
 * is "Orders", each row is an order card showing payment status, a colour tied to that status and
 * a delivery address. The address is looked up by uid in a JSON array stored under "addresslist".
 * In any other mode, each row is a product tile with a favourite toggle, and tapping the tile
 * opens the details screen. Favourites live as a JSON array of Product under "favmodellist" in the
 * "mySharedPref" preferences. Binding reads that array to set the heart icon, and each click
 * re-reads it, changes it and writes the whole array back.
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

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.local.room.CartViewModel
import com.jalnemex.toyopay.data.model.AddressModel
import com.jalnemex.toyopay.data.model.Product
import com.jalnemex.toyopay.presentation.activity.ProductDetailsActivity

class ViewAllAdaptor(
    var context: Context,
    private val productList: ArrayList<Product>,
    private var heading: String = "",
    private var type: String,

) :
    RecyclerView.Adapter<ViewAllAdaptor.ViewHolder>() {
    val ctx = context
    /**
     * Opened once per adapter, and every address and favourite read or write in this class goes
     * through this one preferences file.
     */
    val sharedPreferences = context.getSharedPreferences("mySharedPref", Context.MODE_PRIVATE)
    /**
     * Reassigned from stored JSON on every product bind and every heart click, so it holds the
     * last parsed snapshot rather than a live cache.
     */
    var favList = ArrayList<Product>()
    var emptyList = ArrayList<Product>()
    /**
     * Set by the heart click just before addProductToFav runs, because that method dereferences it
     * with !!.
     */
    var favModelProduct: Product? = null
    private var cartViewModel : CartViewModel? = null

    // Views of both layouts are looked up; those missing from the inflated layout stay null.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val favButton_coverPage = itemView.findViewById<ImageView>(R.id.productAddToFav_singleProduct)
        val productImage_singleProduct = itemView.findViewById<ImageView>(R.id.productImage_singleProduct)
        val productRating_singleProduct = itemView.findViewById<RatingBar>(R.id.productRating_singleProduct)
        val productBrandName_singleProduct = itemView.findViewById<TextView>(R.id.productBrandName_singleProduct)
        val discountTv_singleProduct = itemView.findViewById<TextView>(R.id.discountTv_singleProduct)
        val productName_singleProduct = itemView.findViewById<TextView>(R.id.productName_singleProduct)
        val productPrice_singleProduct = itemView.findViewById<TextView>(R.id.productPrice_singleProduct)
        val discount_singleProduct = itemView.findViewById<LinearLayout>(R.id.discount_singleProduct)

        val orderName = itemView.findViewById<TextView>(R.id.tvProductName)
        val orderPrice = itemView.findViewById<TextView>(R.id.tvProducPrice)
        val orderQuan = itemView.findViewById<TextView>(R.id.tvQuantity)
        val orderID = itemView.findViewById<TextView>(R.id.tvOrderId)
        val paymentStatus = itemView.findViewById<TextView>(R.id.tvPaymentStatus)
        val address = itemView.findViewById<TextView>(R.id.tvAddress)
        val orderImage = itemView.findViewById<ImageView>(R.id.ivProductImage)
        val cardView = itemView.findViewById<CardView>(R.id.order_card)
    }

    /**
     * Only an exact "Orders" heading selects the order card layout, and any other value, including
     * the default empty string, inflates single_product.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (heading == "Orders") {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.order_details_card, parent, false)
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.single_product, parent, false)
            ViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (heading == "Orders") {
            type = "Orders"
            // Green-or-blue colouring follows the same rzpStatus test as the payment text below,
            // so a card with status "1" gets R.color.primary and reads Paid.
            holder.cardView.setCardBackgroundColor(getColorForPosition(position))

            holder.orderName.text = "Product Name: ${productList[position].productName}"
            holder.orderPrice.text = "Price: ₹${productList[position].productPrice}"
            holder.orderQuan.text = "Quantity: ${productList[position].productQuantity}"
            holder.orderID.text = "Order ID: ${productList[position].orderUid}"
            // Only the string "1" counts as paid, and any other value, including null, shows
            // UnPaid.
            if (productList[position].rzpStatus == "1") {
                holder.paymentStatus.text = "Payment Status: Paid"
            } else {
                holder.paymentStatus.text = "Payment Status: UnPaid"
            }
            // Holders are recycled, so the text is cleared first, or a row with no matching
            // address would keep the previous row's address.
            holder.address.text = ""
            try {
                val addressList = ArrayList<AddressModel>()
                val gson = Gson()
                // Gson returns null for an empty string, so a missing key makes addAll throw, and
                // the catch leaves the address blank.
                val json = sharedPreferences.getString("addresslist", "")!!
                val obj = gson.fromJson(json, Array<AddressModel>::class.java)
                addressList.addAll(obj)
                // There is no break, so if several addresses match, the last one wins. If none
                // match, the address text stays empty.
                for (address in addressList) {
                    if (address.addressUid.equals(productList[position].addressUid)) {
                        holder.address.text =
                            "Address: ${address.address}, ${address.city}, ${address.state}, ${address.pincode}"
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Images are centre-cropped to the view, and the corners are then rounded with a
            // 16-pixel radius.
            val options = RequestOptions().transforms(CenterCrop(), RoundedCorners(16))

            Glide.with(ctx)
                .load(productList[position].productImage)
                .apply(options)
                .into(holder.orderImage)

        } else {
            try {
                val gson = Gson()
                val json = sharedPreferences.getString("favmodellist", "")!!
                val obj = gson.fromJson(json, Array<Product>::class.java)
                // When nothing is stored yet, obj is null and toCollection throws, so the icon is
                // not set here and the recycled view keeps its old image.
                favList = obj.toCollection(ArrayList())
                Log.d("RESULT: ", favList.toString())
                // The match uses Product's equals, so whether a stored copy counts as the same
                // product depends on how Product defines equality.
                if (favList.contains(productList[position])) {
                    holder.favButton_coverPage.setImageResource(R.drawable.baseline_favorite_24)
                } else {
                    holder.favButton_coverPage.setImageResource(R.drawable.ic_fav)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The click re-reads storage instead of using the bind-time list, so favourites
            // changed elsewhere since the bind are seen.
            holder.favButton_coverPage.setOnClickListener {
                try {
                    val gson = Gson()
                    val json = sharedPreferences.getString("favmodellist", "")!!
                    val obj = gson.fromJson(json, Array<Product>::class.java)
                    favList = obj.toCollection(ArrayList())
                } catch (e: Exception) {
                    // No stored favourites yet
                    e.printStackTrace()
                    favList = ArrayList()
                }

                // remove drops only the first equal element, and the whole remaining list is then
                // written back with an asynchronous apply.
                if (favList.contains(productList[position])) {
                    favList.remove(productList[position])
                    val editor: SharedPreferences.Editor = sharedPreferences.edit()
                    editor.putString("favmodellist", Gson().toJson(favList))
                    editor.apply()
                    holder.favButton_coverPage.setImageResource(R.drawable.ic_fav)
                    Toast.makeText(ctx, "Removed from Favourites", Toast.LENGTH_SHORT).show()
                }
                else{
                    // position is the one captured when this row was bound.
                    favModelProduct = productList[position]
                    addProductToFav()
                    holder.favButton_coverPage.setImageResource(R.drawable.baseline_favorite_24)
                }
            }

            Log.d("RESULT: ", productList[position].toString())
            holder.productBrandName_singleProduct.text = productList[position].productBrand
            holder.productName_singleProduct.text = productList[position].productName
            holder.productPrice_singleProduct.text = "₹${productList[position].productPrice}"
            holder.productRating_singleProduct.rating = productList[position].productRating

            val options = RequestOptions().transforms(CenterCrop(), RoundedCorners(16))

            Glide.with(ctx)
                .load(productList[position].productImage)
                .apply(options)
                .into(holder.productImage_singleProduct)

            // This check and the next one are exact opposites, so the discount badge is always
            // made visible, showing either productDisCount or "New".
            if (productList[position].productHave) {
                holder.discountTv_singleProduct.text = productList[position].productDisCount
                holder.discount_singleProduct.visibility = View.VISIBLE
            }

            if (!productList[position].productHave) {
                holder.discount_singleProduct.visibility = View.VISIBLE
                holder.discountTv_singleProduct.text = "New"
            }

            // A tap anywhere on the tile opens details, except on the heart, whose own listener
            // takes the click.
            holder.itemView.setOnClickListener {
                goDetailsPage(position)
            }
        }
    }

    /**
     * One row per product in both modes.
     */
    override fun getItemCount(): Int {
        return productList.size
    }


    /**
     * Chooses the order card colour from rzpStatus: "1" gives R.color.primary, and any other value
     * gives R.color.blue.
     */
    private fun getColorForPosition(position: Int): Int {
        return if(productList[position].rzpStatus=="1"){
            ContextCompat.getColor(context,R.color.primary)
        }
        else{
            ContextCompat.getColor(context,R.color.blue)
        }
    }

    /**
     * Appends favModelProduct to a freshly read copy of the stored list, starting from an empty
     * list when parsing fails. It adds without checking for duplicates, and the click path only
     * calls it when the product is not already a favourite.
     */
    private fun addProductToFav() {
        var list = ArrayList<Product>()
        try {
            val gson = Gson()
            val json = sharedPreferences.getString("favmodellist", "")!!
            val obj = gson.fromJson(json, Array<Product>::class.java)
            list = obj.toCollection(ArrayList())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Throws if favModelProduct was never set, which the heart click prevents by assigning it
        // just before the call.
        list.add(favModelProduct!!)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putString("favmodellist", Gson().toJson(list))
        editor.apply()
        Toast.makeText(ctx, "Added to Favourites", Toast.LENGTH_SHORT).show()
    }

    private fun goDetailsPage(position : Int){
        val intent = Intent(ctx, ProductDetailsActivity::class.java)
        // The product travels as a JSON string that the details screen must parse back, and the
        // other extras are fixed labels plus the row's position.
        intent.putExtra("product", Gson().toJson(productList[position]))
        intent.putExtra("ProductIndex",position)
        intent.putExtra("ProductFrom","New")
        intent.putExtra("type","Category")
        ctx.startActivity(intent)

    }
}
