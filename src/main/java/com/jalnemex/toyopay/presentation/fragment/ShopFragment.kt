/*
 * Inflates the shop screen and fills a three-column category grid from an API request whose
 * coroutine is tied to the fragment's view. setCategoryData is started from onCreateView only
 * after the RecyclerView and both lists exist, because its coroutine writes to them. setCoverData
 * shows a loading dialog, requests products, appends the cover products to coverProduct, refreshes
 * coverProductAdapter and dismisses the dialog on either outcome. getJsonData reads a bundled
 * asset file as text.
 */
package com.jalnemex.toyopay.presentation.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.model.Category
import com.jalnemex.toyopay.data.model.Product
import com.jalnemex.toyopay.presentation.LoadingDialog
import com.jalnemex.toyopay.presentation.adapter.CategoryAdapter
import com.jalnemex.toyopay.presentation.adapter.CoverProductAdapter
import com.jalnemex.toyopay.serivce.ApiService
import com.jalnemex.toyopay.serivce.RetrofitHelper
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShopFragment : Fragment() {

    lateinit var loadingDialog: LoadingDialog

    lateinit var categoryAdapter: CategoryAdapter
    /**
     * Replaced wholesale by each category response rather than appended to.
     */
    lateinit var cateList : ArrayList<Category>

    lateinit var coverProductAdapter: CoverProductAdapter
    /**
     * Appended to by setCoverData, so each successful load adds its items after any earlier ones.
     */
    lateinit var coverProduct: ArrayList<Product>

    lateinit var categoriesRecView: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_shop, container, false)

        categoriesRecView = view.findViewById(R.id.categoriesRecView)

        loadingDialog = LoadingDialog(activity as Activity)
        cateList = ArrayList()
        coverProduct = ArrayList()
        // Catches only errors raised while starting the request; errors from the request itself
        // are caught inside the coroutine.
        try{
            setCategoryData()
        }catch (e : Exception){
            e.printStackTrace()
        }


        return view
    }

    private fun setCategoryData() {
        val service = RetrofitHelper.getInstance().create(ApiService::class.java)

        // The coroutine is tied to the view: it is cancelled when the view is destroyed, and the
        // next view asks again. A failed request is handled like a null body.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = try { service.getCategory() } catch (e: Exception) { e.printStackTrace(); null }

            // A response whose body is null, or a failed call turned into null, leaves the grid
            // without a layout manager or adapter and shows no message.
            if (result?.body() != null) {
                withContext(Dispatchers.Main){
                    cateList = result.body()!!

                    // With three spans, seven categories lay out as rows of 3, 3 and 1.
                    categoriesRecView.layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
                    categoriesRecView.setHasFixedSize(true)
                    categoryAdapter = CategoryAdapter(activity as Context, cateList)
                    categoriesRecView.adapter = categoryAdapter
                }
            }
        }

    }

    /**
     * Returns the whole file as one string, or null when opening or reading throws IOException,
     * such as for a missing asset; use closes the reader either way.
     */
    fun getJsonData(context: Context, fileName: String): String? {
        val jsonString: String
        try {
            jsonString = context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (ioException: IOException) {
            ioException.printStackTrace()
            return null
        }
        return jsonString
    }

    private fun setCoverData() {
        loadingDialog.startLoadingDialog()

        try{
            val service = RetrofitHelper.getInstance().create(ApiService::class.java)

            // This coroutine is not tied to the view lifecycle; it runs off the main thread and
            // switches to Main only for list, adapter and dialog updates.
            GlobalScope.launch {
                val result = try { service.getProducts() } catch (e: Exception) { e.printStackTrace(); null }

                if (result?.body() != null) {
                    Log.d("RESULT: ",result.body().toString())

                    withContext(Dispatchers.Main){
                        coverProduct.addAll(result.body()!!.coverProduct)
                        coverProductAdapter.notifyDataSetChanged()

                        loadingDialog.dismissDialog()
                    }
                }else{
                    // The loading dialog is dismissed on both the data and the no-data paths; a
                    // failed request takes this one.
                    withContext(Dispatchers.Main){
                        Toast.makeText(context, "\"No Data Found\"", Toast.LENGTH_SHORT).show()
                        loadingDialog.dismissDialog()
                    }

                }

            }


        }catch (e:Exception){
            e.printStackTrace()
            loadingDialog.dismissDialog()
        }


    }

}
