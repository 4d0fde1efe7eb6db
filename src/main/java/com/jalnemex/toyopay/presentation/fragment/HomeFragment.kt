/*
 * Builds the shop home screen: a looping placeholder animation, an auto-scrolling image slider,
 * horizontal cover, new and sale product lists, a category strip and a cart badge. onCreateView
 * assigns every view and list first, then starts background requests. Those requests cache the
 * user's addresses and ordered products in SharedPreferences as JSON, and fill the product lists.
 * When no product data comes back, the lists are filled from a bundled asset file instead. Results
 * reach the UI only through the main thread, so they land after onCreateView has returned and the
 * placeholder is already hidden.
 */
package com.jalnemex.toyopay.presentation.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.local.room.CartViewModel
import com.jalnemex.toyopay.data.model.AddressModel
import com.jalnemex.toyopay.data.model.Category
import com.jalnemex.toyopay.data.model.GetAddressModel
import com.jalnemex.toyopay.data.model.Product
import com.jalnemex.toyopay.data.model.Products
import com.jalnemex.toyopay.presentation.LoadingDialog
import com.jalnemex.toyopay.presentation.activity.HomeActivity
import com.jalnemex.toyopay.presentation.activity.ViewAllActivity
import com.jalnemex.toyopay.presentation.activity.VisualSearchActivity
import com.jalnemex.toyopay.presentation.adapter.CategoryAdapter
import com.jalnemex.toyopay.presentation.adapter.CoverProductAdapter
import com.jalnemex.toyopay.presentation.adapter.ProductAdapter
import com.jalnemex.toyopay.presentation.adapter.SliderAdapter
import com.jalnemex.toyopay.serivce.ApiService
import com.jalnemex.toyopay.serivce.RetrofitHelper
import com.smarteist.autoimageslider.SliderView

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

import ru.nikartm.support.ImageBadgeView

/**
 * Nearly all state lives in lateinit fields assigned in onCreateView, so any method that reads
 * them before that point throws UninitializedPropertyAccessException.
 */
class HomeFragment : Fragment() {

    //Home Slider
    lateinit var sliderView: SliderView
    /**
     * Assigned only once product data is available, on either the server path or the asset path,
     * and rebuilt each time that happens.
     */
    lateinit var sliderAdapter: SliderAdapter

    //slider URL
    lateinit var imageUrl: ArrayList<String>

    //Cover Recycler View
    lateinit var coverProduct: ArrayList<Product>
    /**
     * Built with the cover, sale and new lists that setProductData or setNewProductData later
     * append to; each append is followed by notifyDataSetChanged on this adapter.
     */
    lateinit var coverProductAdapter: CoverProductAdapter
    lateinit var coverRecView: RecyclerView

    //new Recycler View
    lateinit var newProduct: ArrayList<Product>
    lateinit var newProductAdapter: ProductAdapter
    lateinit var newRecView: RecyclerView
    lateinit var newLayout: LinearLayout

    //sale Recycler View
    lateinit var saleRecView: RecyclerView
    /**
     * The sale adapter receives this list twice, as its first and second argument.
     */
    lateinit var saleProduct: ArrayList<Product>
    lateinit var saleProductAdapter: ProductAdapter

    //Category Recycler View
    lateinit var cateList: ArrayList<Category>
    lateinit var categoryAdapter: CategoryAdapter
    lateinit var categoriesRecView: RecyclerView

    //Skeleton Layout
    lateinit var animationView: LottieAnimationView
    lateinit var loadingDialog: LoadingDialog
    lateinit var saleLayout: LinearLayout
    lateinit var viewNewListTv: TextView
    lateinit var viewSaleListTv: TextView
    lateinit var viewCoverListTv: TextView

    //Shared Preference
    lateinit var sharedPreferences: SharedPreferences
    lateinit var imageBadgeView: ImageBadgeView

    //Cart
    lateinit var cartViewModel: CartViewModel
    var mCartItemCount = 10

    /**
     * The order matters: fields are assigned before hideLayout, and the adapters exist before the
     * requests start, because the coroutines append to those lists and notify those adapters.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_home, container, false)

        //Home Slider
        sliderView = view.findViewById(R.id.slider)

        // The !! turns a missing context into a NullPointerException instead of leaving the
        // preferences unset.
        sharedPreferences = context?.getSharedPreferences(
            "mySharedPref", Context.MODE_PRIVATE
        )!!

        //Cart View Model
        cartViewModel = ViewModelProviders.of(this).get(CartViewModel::class.java)

        //Slider URL
        imageUrl = ArrayList()
        //Cover
        coverProduct = ArrayList()
        //New
        newProduct = ArrayList()
        //Sale
        saleProduct = ArrayList()

        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        loadingDialog = LoadingDialog(context as Activity)

        //Cover Recycler View
        coverRecView = view.findViewById(R.id.coverRecView)

        //New Recycler View
        newRecView = view.findViewById(R.id.newRecView)

        //sale Recycler View
        saleRecView = view.findViewById(R.id.saleRecView)

        //Skeleton Layout
        newLayout = view.findViewById(R.id.newLayout)
        saleLayout = view.findViewById(R.id.saleLayout)
        animationView = view.findViewById(R.id.animationView)

        viewNewListTv = view.findViewById(R.id.product_GroupViewAll)
        viewSaleListTv = view.findViewById(R.id.saleProduct_ViewAll)
        viewCoverListTv = view.findViewById(R.id.cover_GroupViewAll)
      imageBadgeView = view.findViewById(R.id.ibv_icon2)


        val visualSearchBtn = view.findViewById<ImageView>(R.id.visualSearchBtn_homePage)
        // Reads coverRecView, newLayout, saleLayout and animationView, which are assigned just
        // above; moving this call earlier would throw.
        hideLayout()

        coverRecView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        coverRecView.setHasFixedSize(true)
        // activity!! throws if the fragment has no host activity at this point.
        coverProductAdapter = CoverProductAdapter(
            activity!!, coverProduct, saleProduct, newProduct
        )
        coverRecView.adapter = coverProductAdapter

        //New Recycler View

        newRecView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        newRecView.setHasFixedSize(true)
        newProductAdapter = ProductAdapter(
            newProduct, saleProduct, coverProduct, activity!!, "New"
        )
        newRecView.adapter = newProductAdapter

        //sale Recycler View
        saleRecView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        saleRecView.setHasFixedSize(true)
        // The last argument tags the adapter with its section, "Sale" here and "New" for the list
        // above.
        saleProductAdapter = ProductAdapter(
            saleProduct, saleProduct, coverProduct, activity!!, "Sale"
        )
        saleRecView.adapter = saleProductAdapter

        // These URLs are not shown yet; they are wrapped into a SliderAdapter only after product
        // data arrives.
        imageUrl.add("https://images-one.example/wp-content/uploads/2024/07/71s-hDg5yL._SL1500_-1.jpg")
        imageUrl.add("https://images-one.example/wp-content/uploads/2024/07/81uP9HxIsOL._SL1500_-1.jpg")
        imageUrl.add("https://images-two.example/wp-content/uploads/2025/05/51n3W50UxsL-1.jpeg")


        // All three calls only launch background work and return at once, so nothing they fetch is
        // on screen when onCreateView finishes.
        get_address()
        get_order()
        setProductData()

        //Category Recycler View
        categoriesRecView = view.findViewById(R.id.categoriesRecView)
        // A placeholder until setCategoryData replaces the whole reference with the server list.
        cateList = ArrayList()


        // Reopens HomeActivity with the extra "toFragment" set to "Cart", which the activity can
        // use to pick the screen to show.
        imageBadgeView.setOnClickListener{
            val intent = Intent(context, HomeActivity::class.java);
            intent.putExtra("toFragment", "Cart");
            startActivity(intent)
        }
        // Must run after cartViewModel and imageBadgeView are assigned, since the observer uses
        // both.
        setupBadge()

        // This catch sees only errors raised while launching; request failures are caught inside
        // the coroutine.
        try {
            setCategoryData()
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Each "view all" link passes a list type plus a heading to ViewAllActivity; the three
        // links differ only in those two extras.
        viewNewListTv.setOnClickListener {
            val intent = Intent(context, ViewAllActivity::class.java)
            intent.putExtra("type", "New")
            intent.putExtra("heading", "Footwear")
            startActivity(intent)
        }

        viewCoverListTv.setOnClickListener {
            val intent = Intent(context, ViewAllActivity::class.java)
            intent.putExtra("type", "Cover")
            intent.putExtra("heading", "Clothing & Fashion")
            startActivity(intent)
        }

        viewSaleListTv.setOnClickListener {
            val intent = Intent(context, ViewAllActivity::class.java)
            intent.putExtra("type", "Sale")
            intent.putExtra("heading", "Electronics & Appliances")
            startActivity(intent)
        }

        visualSearchBtn.setOnClickListener {
            startActivity(Intent(context, VisualSearchActivity::class.java))
        }

        // Runs synchronously, before any queued main-thread result can apply, so the cover list
        // becomes visible while still empty and fills in later.
        showLayout()


        return view
    }

    private fun setupBadge() {
        // The observer is bound to the view's lifecycle and sets the badge to the number of cart
        // entries each time the LiveData emits, so it stops when the view is destroyed.
        cartViewModel.allproducts.observe(viewLifecycleOwner){
            imageBadgeView.setBadgeValue(it.size)
        }
    }

    private fun setCategoryData() {

        val retrofitService = RetrofitHelper.getInstance().create(ApiService::class.java)
        // Tied to the view: leaving the tab cancels it, and the next view asks again. A failed
        // request is handled like a null body.
        viewLifecycleOwner.lifecycleScope.launch {
            val result: Response<ArrayList<Category>>? = try { retrofitService.getCategory() } catch (e: Exception) { e.printStackTrace(); null }
            if (result?.body() != null) {
                withContext(Dispatchers.Main) {
                    // Each successful response swaps in a new list and a new CategoryAdapter, so
                    // nothing from an earlier view carries over.
                    cateList = result.body()!!
                    categoriesRecView.layoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    categoriesRecView.setHasFixedSize(true)
                    categoryAdapter =
                        CategoryAdapter(
                            activity!!,
                            cateList,
                            true
                        )
                    categoriesRecView.adapter = categoryAdapter
                }
            }
        }
    }

    //Skeleton Layout
    private fun hideLayout() {
        // loop(true) keeps the animation running until showLayout pauses it.
        animationView?.playAnimation()
        animationView?.loop(true)
        coverRecView.visibility = GONE
        newLayout.visibility = GONE
        saleLayout.visibility = GONE
        animationView?.visibility = VISIBLE
    }

    /**
     * Only the cover list is made visible here; newLayout is set to GONE again, and saleLayout
     * keeps the visibility hideLayout gave it.
     */
    private fun showLayout() {
        animationView?.pauseAnimation()
        animationView?.visibility = GONE
        coverRecView.visibility = VISIBLE
        newLayout.visibility = GONE
    }

    /**
     * Reads the whole asset as one string; use closes the reader, and an IOException, for example
     * a missing file, yields null.
     */
    fun getJsonData(context: Context, fileName: String): String? {
        val jsonString: String
        try {
            jsonString = context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
        return jsonString
    }

    /**
     * Fetches the user's saved addresses and caches them as JSON under "addresslist"; nothing
     * reads the result here, and later readers see whatever was last stored.
     */
    fun get_address() {
        Log.d("ADDRESSES !! ", "INITIALIZED")
        try {

            val retrofitService = RetrofitHelper.getInstance().create(ApiService::class.java)

            // Only the uid varies between calls; when no uid is stored, the fixed default given to
            // getString is sent. The eight empty strings fill the remaining AddressModel fields.
            val body: AddressModel = AddressModel(sharedPreferences.getString("uid","00000000-0000-4000-8000-000000000000").toString(), "", "", "", "", "", "", "","")

            // Failures inside this coroutine don't reach the surrounding catch, so the toast only
            // covers errors raised while building the request. A failed request stores nothing.
            GlobalScope.launch {
                val result: Response<GetAddressModel>? = try { retrofitService.getAddress(body) } catch (e: Exception) { e.printStackTrace(); null }
                Log.d("ADDRESSES !! ", result?.body().toString())
                if(result?.body() != null) {
                    val addresslist = result.body()!!.address
                    // apply() writes asynchronously, so calling it from this background coroutine
                    // does not block.
                    sharedPreferences.edit().putString("addresslist", Gson().toJson(addresslist)).apply()
                }
            }
        } catch (e: Exception) {
            // Handle Exceptions
            Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Fetches the user's orders and caches the products from all of them as one JSON list under
     * "orders".
     */
    fun get_order() {
        try {

            val retrofitService: ApiService =
                RetrofitHelper.getInstance().create(ApiService::class.java)

            val body: AddressModel = AddressModel(sharedPreferences.getString("uid","00000000-0000-4000-8000-000000000000").toString(), "", "", "", "", "", "", "","")

            // As in get_address, errors from this coroutine bypass the catch below; a failed
            // request keeps the old value.
            GlobalScope.launch {
                val response = try { retrofitService.getOrder(body) } catch (e: Exception) { e.printStackTrace(); null }

                // A response that is not successful, or a successful one with a null body, writes
                // nothing and updates no UI.
                if (response?.isSuccessful == true) {
                    if(response.body() != null) {
                        val orders = response.body()!!.orders
                        // Flatten the products of all orders into one list
                        val pro: ArrayList<Product> = ArrayList()
                        // Keeps order and duplicates: orders holding [A, B] and [A] give the list
                        // [A, B, A].
                        orders.forEach {
                            it.products.forEach {
                                pro.add(it)
                            }
                        }

                        Log.d("Orders::: ",  Gson().toJson(pro))

                        // Overwrites any earlier "orders" value completely rather than merging
                        // with it.
                        sharedPreferences.edit().putString("orders", Gson().toJson(pro)).apply()

                        withContext(Dispatchers.Main) {

                        }
                    } else {
                        withContext(Dispatchers.Main) {

                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Handle Exceptions
            Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Loads the three product sections and the slider, from the server if it returns a body and
     * otherwise from the bundled asset, behind a loading dialog.
     */
    private fun setProductData() {

        // Every path below dismisses this dialog: success, the asset fallback (also taken when the
        // request fails) and the launch-time catch.
        loadingDialog.startLoadingDialog()
        try {
        val retrofitService = RetrofitHelper.getInstance().create(ApiService::class.java)
        GlobalScope.launch {

            val result: Response<Products>? = try { retrofitService.getProducts() } catch (e: Exception) { e.printStackTrace(); null }
            if (result?.body() != null) {
                Log.d("RESULT: ", result.body().toString())
                withContext(Dispatchers.Main) {
                    // Lists are appended to, not cleared, so a second successful call would show
                    // every product twice.
                    coverProduct.addAll(result.body()!!.coverProduct)
                    Log.d("RESULT2: ", "$coverProduct")
                    coverProductAdapter.notifyDataSetChanged()

                    newProduct.addAll(result.body()!!.newProduct)
                    newProductAdapter.notifyDataSetChanged()
                    saleProduct.addAll(result.body()!!.saleProduct)
                    saleProductAdapter.notifyDataSetChanged()
                    // The slider is configured only after the lists are filled: direction value 0,
                    // a 3-second interval, then auto-cycling starts.
                    sliderAdapter = SliderAdapter(imageUrl)
                    sliderView.autoCycleDirection = 0
                    sliderView.setSliderAdapter(sliderAdapter, true)
                    sliderView.scrollTimeInSec = 3
                    sliderView.isAutoCycle = true
                    sliderView.startAutoCycle()
                    loadingDialog.dismissDialog()
                }
            } else {
                // No data from the server: fall back to the bundled product list
                withContext(Dispatchers.Main) {
                    // Fills the same lists from the asset file; a toast then reports that no data
                    // was found, and the dialog is dismissed even if the asset could not be read.
                    setNewProductData()
                    Toast.makeText(context, "\"No Data Found\"", Toast.LENGTH_SHORT).show()
                    loadingDialog.dismissDialog()
                }
            }

        }

    } catch (
    e: Exception
    ) {
        e.printStackTrace()
        loadingDialog.dismissDialog()
    }
}


/**
 * Parses CoverProducts.json from assets into Products and applies it the same way as the server
 * path, except that the slider adapter gets an extra true flag. It returns without changing
 * anything if the fragment has no context or the asset cannot be read.
 */
internal fun setNewProductData() {
    val json = context?.let { getJsonData(it, "CoverProducts.json") } ?: return
    val products: Products = Gson().fromJson(json, object : TypeToken<Products>() {}.type)
    coverProduct.addAll(products.coverProduct)
    coverProductAdapter.notifyDataSetChanged()
    newProduct.addAll(products.newProduct)
    newProductAdapter.notifyDataSetChanged()
    saleProduct.addAll(products.saleProduct)
    saleProductAdapter.notifyDataSetChanged()
    sliderAdapter = SliderAdapter(imageUrl, true)
    sliderView.autoCycleDirection = 0
    sliderView.setSliderAdapter(sliderAdapter)
    sliderView.scrollTimeInSec = 3
    sliderView.isAutoCycle = true
    sliderView.startAutoCycle()

}


}
