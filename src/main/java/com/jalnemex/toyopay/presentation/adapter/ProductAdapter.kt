/*
 * Fills a RecyclerView of product cards from one of three product lists, chosen by the type
 * string, and lets each card toggle its product in a favourites list kept as JSON in shared
 * preferences. Each bind reads that JSON to set the heart icon. The heart's click handler re-reads
 * it before removing the product or adding it, and adding goes through addProductToFav via the
 * favModelProduct field, which must be set first. Tapping a card opens ProductDetailsActivity,
 * passing only the position and the type.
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

class ProductAdapter(private val productList: ArrayList<Product>,private val saleProductList:ArrayList<Product>,private val coverProduct:ArrayList<Product>,context: Context,type:String):RecyclerView.Adapter<ProductAdapter.ViewHolder>()
{

    /**
     * Holds the views of one single_product card; favButton_coverPage and
     * productAddToFav_singleProduct look up the same view id, so both name the same ImageView.
     */
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)
    {
        val discount_singleProduct = itemView.findViewById<LinearLayout>(R.id.discount_singleProduct)
        val discountTv_singleProduct:TextView = itemView.findViewById(R.id.discountTv_singleProduct)
        val productImage_singleProduct:ImageView = itemView.findViewById(R.id.productImage_singleProduct)
        val productBrandName_singleProduct:TextView = itemView.findViewById(R.id.productBrandName_singleProduct)
        val productName_singleProduct:TextView = itemView.findViewById(R.id.productName_singleProduct)
        val productPrice_singleProduct:TextView = itemView.findViewById(R.id.productPrice_singleProduct)
        val productRating_singleProduct:RatingBar = itemView.findViewById(R.id.productRating_singleProduct)
        val productAddToFav_singleProduct:ImageView = itemView.findViewById(R.id.productAddToFav_singleProduct)
        val favButton_coverPage:ImageView = itemView.findViewById(R.id.productAddToFav_singleProduct)



    }
    private var cartViewModel: CartViewModel? =null
    val ctx=context
    /**
     * The "favmodellist" key holds the favourites as a JSON array of Product, and every favourites
     * read and write in this adapter goes through it.
     */
    val sharedPreferences:SharedPreferences=context.getSharedPreferences("mySharedPref", Context.MODE_PRIVATE)
    /**
     * Last favourites list read from preferences; the click handler falls back to it when
     * re-reading fails.
     */
    var favList=ArrayList<Product>()
    /**
     * Product handed to addProductToFav; the heart's click handler sets it just before that call.
     */
    var  favModelProduct: Product?=null
    var type=type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        val view= LayoutInflater.from(parent.context).inflate(R.layout.single_product,parent,false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        // type picks the list shown: "New" uses productList, "Cover" uses coverProduct, and
        // anything else uses saleProductList. The heart and the row both use its product here.
        val shown = if (type == "New") productList else if (type == "Cover") coverProduct else saleProductList

        try {
            // Parses the stored favourites on every bind; any failure in reading or parsing is
            // caught below, and the heart then keeps whatever icon the recycled view already had.
            val favArray = Gson().fromJson(
                sharedPreferences.getString(
                    "favmodellist",

                    ""
                )!!, Array<Product>::class.java
            )
            favList = favArray.toCollection(ArrayList())
            Log.d("RESULT: ",favList.toString())

                // contains compares with Product's equals, so the filled heart shows only when an
                // equal product is stored.
                if (favList.contains(shown[position])) {
                    holder.favButton_coverPage.setImageResource(R.drawable.baseline_favorite_24)
                }else {
                    holder.favButton_coverPage.setImageResource(R.drawable.ic_fav)

            }
        }catch (e:Exception) {
            e.printStackTrace()
        }
            // The listener captures the position from this bind and re-reads preferences on each
            // tap, so it sees changes made from other rows since the bind.
            holder.favButton_coverPage.setOnClickListener {
                try {
                    val favArray =
                        Gson().fromJson(
                            sharedPreferences.getString(
                                "favmodellist",
                                ""
                            )!!,
                            Array<Product>::class.java
                        )
                    favList = favArray.toCollection(ArrayList())
                }catch (e:Exception) {
                    e.printStackTrace()
                }


                // Removing writes the shortened list straight back; adding goes through
                // addProductToFav, which reads the stored list again and appends to it.
                if (favList.contains(shown[position])) {
                    favList.remove(shown[position])

                    val editor = sharedPreferences.edit()
                    editor.putString("favmodellist", Gson().toJson(favList))
                    editor.apply()



                    holder.favButton_coverPage.setImageResource(R.drawable.ic_fav)
                    Toast.makeText(ctx, "Removed from Favourites", Toast.LENGTH_SHORT).show()
                }else {

                    // Must be set before addProductToFav runs, because that method dereferences it
                    // with !!.
                    favModelProduct =shown[position]
                    addProductToFav()
                    holder.favButton_coverPage.setImageResource(R.drawable.baseline_favorite_24)

                }


            }



        val product = shown[position]

        holder.productBrandName_singleProduct.text= product.productBrand
        holder.productName_singleProduct.text=product.productName
        holder.productPrice_singleProduct.text="\u20B9"+product.productPrice
        holder.productRating_singleProduct.rating=product.productRating


        val requestOptions = RequestOptions()
            .transforms(CenterCrop(), RoundedCorners(16))

        Glide.with(ctx)
            .load(product.productImage)
            .apply(requestOptions)
            .into(holder.productImage_singleProduct)
        // The badge is made visible in both cases: with productHave it shows productDisCount,
        // otherwise it shows the text "New".
        if (product.productHave)
        {
            holder.discountTv_singleProduct.text = product.productDisCount
            holder.discount_singleProduct.visibility=View.VISIBLE
        }
        if (!product.productHave)
        {
            holder.discount_singleProduct.visibility=View.VISIBLE
            holder.discountTv_singleProduct.text="New"
        }

        holder.itemView.setOnClickListener {

            goDetailsPage(position)

        }




    }

    // Shows at most five items
    override fun getItemCount(): Int
    {
        return minOf(5, productList.size)
    }


    /**
     * Re-reads the stored list, appends favModelProduct without checking for duplicates, and saves
     * it with apply, which commits to memory at once and writes to disk in the background. The
     * only caller here calls it just when the product is not already in favList.
     */
    private fun addProductToFav() {

        var favList= ArrayList<Product>()

        try {

            val favArray = Gson().fromJson(sharedPreferences.getString("favmodellist", "")!!, Array<Product>::class.java)

            favList = favArray.toCollection(ArrayList())
        }catch (e:Exception) {
            e.printStackTrace()
        }



        // Throws a NullPointerException if favModelProduct was not set before the call.
        favList.add(favModelProduct!!)

        val editor = sharedPreferences.edit()
        editor.putString("favmodellist", Gson().toJson(favList))
        editor.apply()


        Toast.makeText(ctx, "Added to Favourites", Toast.LENGTH_SHORT).show()
    }

    /**
     * Only the position is passed, with the row's type as ProductFrom.
     */
    private fun goDetailsPage(position: Int) {
        val intent = Intent(ctx, ProductDetailsActivity::class.java)
        // ProductIndex is the row position within whichever list type selected, so it is
        // meaningful only together with ProductFrom.
        intent.putExtra("ProductIndex",position)
        intent.putExtra("ProductFrom",type)
        ctx.startActivity(intent)
    }
}
