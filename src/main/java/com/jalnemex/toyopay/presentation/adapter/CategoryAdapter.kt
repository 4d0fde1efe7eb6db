/*
 * Shows categories in a RecyclerView, each with a rounded image and a name. Tapping an image opens
 * the shared loading dialog and starts a coroutine that asks the API for that category's products.
 * On success it opens ViewAllActivity with at most 20 of them; otherwise it shows a toast. The
 * dialog is dismissed afterwards in every outcome.
 */
package com.jalnemex.toyopay.presentation.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.model.Category
import com.jalnemex.toyopay.data.model.GetProductFromCatModel
import com.jalnemex.toyopay.data.model.Product
import com.jalnemex.toyopay.presentation.LoadingDialog
import com.jalnemex.toyopay.presentation.activity.ViewAllActivity
import com.jalnemex.toyopay.serivce.ApiService
import com.jalnemex.toyopay.serivce.RetrofitHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ctx must be an Activity, because the loading dialog casts it at construction and the cast would
 * throw otherwise.
 */
class CategoryAdapter(var ctx: Context, val categoryList:ArrayList<Category>,var isHome:Boolean = false) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {
    /**
     * Replaced by each successful fetch, so it holds only the last category's products.
     */
    var productList = ArrayList<Product>()
    var loadingDialog = LoadingDialog(ctx as Activity)


    /**
     * Both layouts are bound with this one holder, so each must contain both view ids.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryImage_CateSingle: ImageView = itemView.findViewById(R.id.categoryImage_CateSingle)
        val categoryName_CateSingle: TextView = itemView.findViewById(R.id.categoryName_CateSingle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryAdapter.ViewHolder {
        // false uses category_single and true uses cat_home_item; binding is the same for both.
        if(!isHome){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.category_single, parent, false)
            return ViewHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cat_home_item, parent, false)
            return ViewHolder(view)
        }

    }

    override fun onBindViewHolder(holder: CategoryAdapter.ViewHolder, position: Int) {
        val category = categoryList[position]
        Log.d("RESULT 111: ",categoryList[position].toString())
        holder.categoryName_CateSingle.text = category.name
        val requestOptions =
            RequestOptions().transforms(CenterCrop(), RoundedCorners(16))
        Glide.with(ctx)
            .load(category.Image)
            .apply(requestOptions)
            .into(holder.categoryImage_CateSingle)

        // Only the image responds to taps, not the name.
        holder.categoryImage_CateSingle.setOnClickListener {
            loadingDialog.startLoadingDialog()
            // GlobalScope runs on a background dispatcher, so the network call stays off the main
            // thread, and the bound position is captured for the request.
            GlobalScope.launch {
                getProductFromCategory(position)
            }
        }
    }
    suspend fun getProductFromCategory(position: Int) {
        try {

            val apiService = RetrofitHelper.getInstance().create(ApiService::class.java)
            Log.d("REQUEST  ::: ", Gson().toJson(GetProductFromCatModel(categoryList[position].name)))
            val getProductFromCategoryModel =
                GetProductFromCatModel(categoryList[position].name)
            val response = apiService.getProductFromCategory(getProductFromCategoryModel)
            Log.d("RESPONSE  ::: ", response.body().toString())
            if (response.isSuccessful) {
                // An empty body makes !! throw, which lands in the catch and shows the generic
                // toast.
                productList = response.body()!!.Product
                withContext(Dispatchers.Main) {
                    val intent = Intent(ctx, ViewAllActivity::class.java)
                    // With 35 products, 20 are sent; with 5, all 5 are sent.
                    val list = ArrayList<Product>(productList.take(20))
                    intent.putParcelableArrayListExtra("list", list)
                    // ViewAllActivity reads the extras under the keys list, cateType and heading.
                    intent.putExtra("cateType","Categories")
                    intent.putExtra("heading", categoryList[position].name)
                    ctx.startActivity(intent)
                }
            } else {
                withContext(Dispatchers.Main) {
                    Toast.makeText(ctx, "\"No Data Found\"", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                Toast.makeText(ctx, "\"Something went wrong\"", Toast.LENGTH_SHORT).show()
            }
        }
        // Runs after success, failure or a caught exception, so the dialog opened on tap is closed
        // in each case.
        withContext(Dispatchers.Main) {
            loadingDialog.dismissDialog()
        }
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }
}
