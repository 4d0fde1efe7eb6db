/*
 * Shows a product list in a RecyclerView and uses intent extras to pick where the items come from.
 * When the heading extra is "Orders" or the "cateType" extra is "Categories", the products arrive
 * ready in the "list" extra. Otherwise they are fetched through ApiService, and the "type" extra
 * picks one group. On the fetch path the adapter is created over productList first, and the
 * coroutine later appends to that list and notifies the adapter. A path that ends with no products
 * shows a looping animation and an empty-bag message.
 */
package com.jalnemex.toyopay.presentation.activity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.model.Product
import com.jalnemex.toyopay.presentation.LoadingDialog
import com.jalnemex.toyopay.presentation.adapter.ViewAllAdaptor
import com.jalnemex.toyopay.serivce.ApiService
import com.jalnemex.toyopay.serivce.RetrofitHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ViewAllActivity : AppCompatActivity() {
    /**
     * Replaced by the "list" extra on the Orders and Categories paths; on the fetch path it stays
     * the instance handed to the adapter and is filled in later.
     */
    private var productList = ArrayList<Product>()
    lateinit var recyclerView: RecyclerView
    private lateinit var viewAllAdapter: ViewAllAdaptor
    var context: Context = this
    var type = ""
    lateinit var loadingDialog: LoadingDialog
    lateinit var animationView: LottieAnimationView
    lateinit var emptyBagMsgLayout: LinearLayout
    var catType : String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viewall)

        recyclerView = findViewById(R.id.viewAllRecView)
        val txtHeading = findViewById<TextView>(R.id.header_title)
        animationView = findViewById(R.id.animationViewFavPage)
        emptyBagMsgLayout = findViewById(R.id.emptyBagMsgLayout)
        productList = ArrayList()
        loadingDialog = LoadingDialog(this)


        // A missing extra becomes the literal text "null", which matches none of New, Sale or
        // Cover, so the fetch appends the cover products.
        type = intent.getStringExtra("type") ?: "null"

        // A missing "cateType" extra turns into the string "null" through toString, so it never
        // equals "Categories".
        try {
            txtHeading.text = intent.getStringExtra("heading")
            catType = intent.getStringExtra("cateType").toString()
        } catch (e: Exception) {
        }

        // The heading decides the layout: "Orders" gets a single-column list, every other heading
        // a two-column grid.
        if (txtHeading.text.toString() == "Orders")
        {
            // The !! throws if the caller sent no "list" extra, so this heading needs one.
            productList = intent.getParcelableArrayListExtra("list")!!
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.setHasFixedSize(true)
            viewAllAdapter = ViewAllAdaptor(context, productList, txtHeading.text.toString(), type)
            recyclerView.adapter = viewAllAdapter

            // With no orders the looping animation and empty-bag message are shown; otherwise the
            // message is hidden and the animation paused.
            if (productList.size == 0) {
                animationView.visibility = View.VISIBLE
                animationView.playAnimation()
                animationView.loop(true)
                emptyBagMsgLayout.visibility = View.VISIBLE
            } else {
                emptyBagMsgLayout.visibility = View.GONE
                animationView.pauseAnimation()
            }
        }
        else
        {
            // Category screens pass their products in, so no request is made here.
            if (catType == "Categories")
            {
                productList = intent.getParcelableArrayListExtra("list")!!
                recyclerView.layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
                recyclerView.setHasFixedSize(true)
                viewAllAdapter = ViewAllAdaptor(context, productList, txtHeading.text.toString(), type)
                recyclerView.adapter = viewAllAdapter

                if (productList.size == 0) {
                    animationView.visibility = View.VISIBLE
                    animationView.playAnimation()
                    animationView.loop(true)
                    emptyBagMsgLayout.visibility = View.VISIBLE
                } else {
                    emptyBagMsgLayout.visibility = View.GONE
                    animationView.pauseAnimation()
                }
            }
            else
            {
                // Called before the adapter is set up, but its main-thread block can only run
                // after onCreate returns, so viewAllAdapter is initialized by the time that block
                // uses it.
                setProductData()

                recyclerView.layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
                recyclerView.setHasFixedSize(true)
                viewAllAdapter = ViewAllAdaptor(context, productList, txtHeading.text.toString(), type)
                recyclerView.adapter = viewAllAdapter
            }
        }
    }


    /**
     * Shows the loading dialog, requests all product groups and, on the main thread, appends the
     * group picked by type to productList; the dialog is closed after data, no data or a setup
     * error.
     */
    private fun setProductData() {
        loadingDialog.startLoadingDialog()
        try {
            val apiService = RetrofitHelper.getInstance().create(ApiService::class.java)

            // launching a new coroutine
            GlobalScope.launch {
                // This runs on a background dispatcher, so every view change below is moved onto
                // Dispatchers.Main. A request that fails shows the empty list, as no data does.
                val result = try { apiService.getProducts() } catch (e: Exception) { e.printStackTrace(); null }
                // A response with no body is handled the same way as a request that threw.
                if (result?.body() != null) {
                    Log.d("RESULT: ", result.body().toString())
                    withContext(Dispatchers.Main) {
                        val response = result.body()
                        // Example: type "Sale" appends only saleProduct, while "Cover" and any
                        // unmatched value, such as "null", both append coverProduct.
                        if (type == "New") {
                            productList.addAll(response!!.newProduct)
                        } else if (type == "Sale") {
                            productList.addAll(response!!.saleProduct)
                        } else if (type == "Cover") {
                            productList.addAll(response!!.coverProduct)
                        } else {
                            productList.addAll(response!!.coverProduct)
                        }

                        // A successful response whose chosen group is empty still shows the empty
                        // state.
                        if (productList.size == 0) {
                            animationView.visibility = View.VISIBLE
                            animationView.playAnimation()
                            animationView.loop(true)
                            emptyBagMsgLayout.visibility = View.VISIBLE
                        } else {
                            emptyBagMsgLayout.visibility = View.GONE
                            animationView.pauseAnimation()
                        }

                        // Without this call the adapter would not pick up the items appended
                        // above.
                        viewAllAdapter.notifyDataSetChanged()
                        loadingDialog.dismissDialog()

                    }

                } else {
                    withContext(Dispatchers.Main) {
                        animationView.visibility = View.VISIBLE
                        animationView.playAnimation()
                        animationView.loop(true)
                        emptyBagMsgLayout.visibility = View.VISIBLE
                        Toast.makeText(context, "\"No Data Found\"", Toast.LENGTH_SHORT).show()
                        loadingDialog.dismissDialog()
                    }
                }

            }
        } catch (e: Exception) {
            // Reached only if setting up the service throws. A failed request inside the launched
            // coroutine takes the no-data branch above.
            animationView.visibility = View.VISIBLE
            animationView.playAnimation()
            animationView.loop(true)
            emptyBagMsgLayout.visibility = View.VISIBLE
            e.printStackTrace()
            loadingDialog.dismissDialog()
        }
    }
}
