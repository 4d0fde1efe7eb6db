/*
 * Shows one product's name, brand, price, rating, description and image. The product comes either
 * from a JSON extra or from the server's product rows. A bottom sheet lets the user add it to the
 * bag with a chosen quantity. A fetched result is posted to the main thread before the views are
 * filled, and the add sheet works only once a product is shown.
 */
package com.jalnemex.toyopay.presentation.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.local.room.CartViewModel
import com.jalnemex.toyopay.data.local.room.ProductEntity
import com.jalnemex.toyopay.data.model.Product
import com.jalnemex.toyopay.serivce.ApiService
import com.jalnemex.toyopay.serivce.RetrofitHelper
import com.jalnemex.toyopay.utils.Extensions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the "product" extra where the caller sends one, else the product at "ProductIndex" of the
 * row named by "ProductFrom" ("New", "Sale" or "Cover") of /getproduct.
 */
class ProductDetailsActivity : AppCompatActivity() {
    lateinit var cartViewModel: CartViewModel
    /**
     * Null until showProduct runs; showAddToBag does nothing while it is null.
     */
    var product: Product? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)
        cartViewModel = ViewModelProviders.of(this).get(CartViewModel::class.java)

        findViewById<ImageView>(R.id.backIv).setOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.addToCart_ProductDetailsPage).setOnClickListener { showAddToBag() }

        val json = intent.getStringExtra("product")
        if (json != null) {
            // With a product extra present, no network call is made.
            showProduct(Gson().fromJson(json, Product::class.java))
        } else {
            // Without the extra, the defaults are index 0 and a null row name, which fetch the
            // first new product.
            getProduct(intent.getIntExtra("ProductIndex", 0), intent.getStringExtra("ProductFrom"))
        }
    }

    private fun getProduct(index: Int, from: String?) {
        val apiService = RetrofitHelper.getInstance().create(ApiService::class.java)
        // The request runs off the main thread; views are touched only inside
        // withContext(Dispatchers.Main).
        GlobalScope.launch {
            try {
                val products = apiService.getProducts().body()
                withContext(Dispatchers.Main) {
                    // Any name other than "Sale" or "Cover", null included, picks the new-product
                    // row.
                    val list = when (from) {
                        "Sale" -> products?.saleProduct
                        "Cover" -> products?.coverProduct
                        else -> products?.newProduct
                    }
                    // getOrNull covers both an index past the end and a missing body. For a row of
                    // three items, index 3 gives null and a "No Data Found" toast.
                    val found = list?.getOrNull(index)
                    if (found != null) showProduct(found)
                    else Extensions.toast(this@ProductDetailsActivity, "No Data Found")
                }
            } catch (e: Exception) {
                // Network and parsing failures end in a toast, and the screen stays unfilled.
                withContext(Dispatchers.Main) {
                    e.printStackTrace()
                    Extensions.toast(this@ProductDetailsActivity, "Something went wrong")
                }
            }
        }
    }

    private fun showProduct(product: Product) {
        this.product = product
        findViewById<TextView>(R.id.productName_ProductDetailsPage).text = product.productName
        findViewById<TextView>(R.id.productBrand_ProductDetailsPage).text = product.productBrand
        // The rupee sign is put before the whole-number price, so 499 shows as ₹499.
        findViewById<TextView>(R.id.productPrice_ProductDetailsPage).text = "\u20b9${product.productPrice}"
        findViewById<TextView>(R.id.productDes_ProductDetailsPage).text = product.productDes
        findViewById<RatingBar>(R.id.RatingProductDetails).rating = product.productRating
        Glide.with(this).load(product.productImage).into(findViewById(R.id.imageView))
    }

    private fun showAddToBag() {
        val product = product ?: return
        val bottomSheetDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.fragment_add_to_bag, null)
        val quantityEt = view.findViewById<EditText>(R.id.quantityEtBottom)
        view.findViewById<Button>(R.id.addToCart_BottomSheet).setOnClickListener {
            // Empty or non-numeric text becomes 0, and 0 or a negative number is refused; "3" adds
            // a row with quantity 3.
            val quantity = quantityEt.text.toString().toIntOrNull() ?: 0
            if (quantity < 1) {
                Extensions.toast(this, "Please Enter Quantity")
            } else {
                // Rows are keyed by product.id with REPLACE, so adding a product already in the
                // bag overwrites its quantity instead of adding to it. With 2 in the bag, adding 3
                // leaves 3.
                cartViewModel.insert(
                    ProductEntity(product.id, product.productName, product.productImage, quantity, product.productPrice)
                )
                // The toast shows as soon as the write is launched, before Room has stored the
                // row.
                Extensions.toast(this, "Added to Bag")
                bottomSheetDialog.dismiss()
            }
        }
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
    }
}
