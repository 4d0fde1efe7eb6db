/*
 * Shows the shopping bag and runs checkout from it, including adding a delivery address. Cart rows
 * come from a Room-backed CartViewModel whose LiveData observer refills the list, the empty or
 * filled layout and the total on every change. Checkout needs a payment choice first, then opens a
 * bottom sheet of saved addresses and a second sheet with an address form. The form's state, city
 * and pincode spinners are chained: picking a parent fetches its children over Retrofit on
 * GlobalScope, and results go back to the adapters on the main thread. Saved addresses are cached
 * as JSON in SharedPreferences and replaced by the server's list after each successful add.
 */
package com.jalnemex.toyopay.presentation.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.local.room.CartViewModel
import com.jalnemex.toyopay.data.local.room.ProductEntity
import com.jalnemex.toyopay.data.model.AddressModel
import com.jalnemex.toyopay.data.model.CityModel
import com.jalnemex.toyopay.data.model.PincodeModel
import com.jalnemex.toyopay.data.model.Product
import com.jalnemex.toyopay.data.model.RequestState
import com.jalnemex.toyopay.data.model.StateModel
import com.jalnemex.toyopay.databinding.CardAddAddressBinding
import com.jalnemex.toyopay.databinding.ShowAddAddressBinding
import com.jalnemex.toyopay.presentation.LoadingDialog
import com.jalnemex.toyopay.presentation.adapter.AddressAdapter
import com.jalnemex.toyopay.presentation.adapter.AddressItemClickAdapter
import com.jalnemex.toyopay.presentation.adapter.CItySpinnerAdapter
import com.jalnemex.toyopay.presentation.adapter.CartAdapter
import com.jalnemex.toyopay.presentation.adapter.CartItemClickAdapter
import com.jalnemex.toyopay.presentation.adapter.PincodeSpinnerAdapter
import com.jalnemex.toyopay.presentation.adapter.StateSpinnerAdapter
import com.jalnemex.toyopay.serivce.ApiService
import com.jalnemex.toyopay.serivce.RetrofitHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fragment serves as the click callback for both cart rows and address rows, so it is passed
 * as "this" to CartAdapter and twice to AddressAdapter.
 */
class BagFragment : Fragment(), CartItemClickAdapter, AddressItemClickAdapter {
    /**
     * Copy of the latest cart emission; the total in the observer is summed from this list.
     */
    lateinit var Item: ArrayList<ProductEntity>
    lateinit var cartRecView : RecyclerView
    private lateinit var cartViewModel : CartViewModel
    lateinit var animationView : LottieAnimationView
    lateinit var cartAdapter : CartAdapter
    /**
     * Running total in whole currency units, reset to 0 and summed again on each non-null cart
     * emission.
     */
    var sum =0
    /**
     * Saved addresses shown in the address sheet; starts empty, is filled from the
     * SharedPreferences cache and is replaced by the server's list after an address is added.
     */
    var addressModelList = ArrayList<AddressModel>()
    /**
     * Sheet that lists saved addresses; it and bottomSheetView are created once per view and shown
     * again on each checkout.
     */
    lateinit var bottomSheetDialod : BottomSheetDialog
    lateinit var addressAdapter: AddressAdapter
    lateinit var totalPriceBagFrag: TextView
    lateinit var checkOut_BagPage : Button
    lateinit var bottomSheetView: View
    lateinit var codRadioButton: RadioButton
    lateinit var payNowRadioButton: RadioButton
    lateinit var payNowRadioButton2: RadioButton
    lateinit var paymentRadioGroupBagFrag : RadioGroup
    lateinit var loadingDialog: LoadingDialog
    lateinit var sharedPreferences : SharedPreferences
    /**
     * Each spinner list keeps a placeholder with id 0 at index 0, which the save button treats as
     * "nothing chosen".
     */
    private var stateList = ArrayList<StateModel>()
    private var cityList = ArrayList<CityModel>()
    private var pincodeList = ArrayList<PincodeModel>()
    /**
     * These start on the id 0 placeholders, so saving is refused until a real state, city and
     * pincode have been selected.
     */
    var selectedState = StateModel(0, "Select State")
    var selectedCity = CityModel(0, "Select City")
    var selectedPincode = PincodeModel(0, "Select Pincode")
    lateinit var stateAdapter: StateSpinnerAdapter
    lateinit var cityAdapter: CItySpinnerAdapter
    lateinit var pincodeAdapter: PincodeSpinnerAdapter

    /**
     * Builds all views and dialogs, starts the state fetch, loads cached addresses and subscribes
     * to the cart; every later cart change is handled inside the observer set up here.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The same preferences file supplies the "uid" sent with a new address and stores the
        // "addresslist" cache.
        sharedPreferences = requireActivity().getSharedPreferences("mySharedPref", Context.MODE_PRIVATE)
        bottomSheetDialod = BottomSheetDialog(requireActivity(), R.style.BottomSheetDialogTheme)
        val cardAddAddressBinding = ShowAddAddressBinding.inflate(LayoutInflater.from(requireActivity()))
        bottomSheetView = cardAddAddressBinding.root
        loadingDialog = LoadingDialog(requireActivity())
        val view = inflater.inflate(R.layout.fragment_bag, container, false)
        cartRecView = view.findViewById(R.id.cartRecView)
        animationView = view.findViewById(R.id.animationViewCartPage)
        totalPriceBagFrag = view.findViewById(R.id.totalPriceBagFrag)
        checkOut_BagPage = view.findViewById(R.id.checkOut_BagPage1)
        codRadioButton = view.findViewById(R.id.codRadioBtnBagFrag)
        payNowRadioButton = view.findViewById(R.id.payNowRadioBtnBagFrag)
        payNowRadioButton2 = view.findViewById(R.id.payNow2RadioBtnBagFrag)
        paymentRadioGroupBagFrag = view.findViewById(R.id.paymentRadioGroupBagFrag)

        val bottomLayout = view.findViewById<LinearLayout>(R.id.bottomCartLayout)
        val emptyBagMsgLayout = view.findViewById<LinearLayout>(R.id.emptyBagMsgLayout)
        val myBagText = view.findViewById<TextView>(R.id.MybagText)
        // The placeholders are added before the adapters are built, so each spinner opens on its
        // "Select ..." row.
        Item = ArrayList()
        stateList.add(StateModel(0, "Select State"))
        cityList.add(CityModel(0, "Select City"))
        pincodeList.add(PincodeModel(0, "Select Pincode"))

        // The adapters are fields because the spinner listeners and the getCityList and
        // getPincodeList coroutines refill them after the form is shown.
        stateAdapter = StateSpinnerAdapter(requireActivity(), stateList)
        cityAdapter = CItySpinnerAdapter(requireActivity(), cityList)
        pincodeAdapter = PincodeSpinnerAdapter(requireActivity(), pincodeList)

        // Only states are fetched up front; cities and pincodes wait for a selection in the form.
        getStateList()
        animationView.playAnimation()
        animationView.loop(true)
        // The empty-bag layout stays visible until the first cart emission says otherwise.
        bottomLayout.visibility = View.GONE
        myBagText.visibility = View.GONE
        emptyBagMsgLayout.visibility = View.VISIBLE
        cartRecView.layoutManager = LinearLayoutManager(context)
        cartAdapter = CartAdapter(requireActivity(),this)
        cartRecView.adapter = cartAdapter
        // Any failure while reading or parsing the cached JSON is caught here, leaving
        // addressModelList as the empty list it started as.
        try {
            val json = sharedPreferences.getString("addresslist", "")

            val gson = Gson()

            val modelList = gson.fromJson(json, Array<AddressModel>::class.java)

            addressModelList = modelList.toCollection(ArrayList())
        }
        catch (e:Exception){
            e.printStackTrace()
        }

        // The ViewModel is scoped to this fragment, while the observer below uses
        // viewLifecycleOwner, so updates stop when the view is destroyed.
        cartViewModel = ViewModelProviders.of(this)[CartViewModel::class.java]

        // Each emission carries the full current cart, so every step here rebuilds its state from
        // scratch instead of patching it.
        cartViewModel.allproducts.observe(viewLifecycleOwner, { productList ->

            if(productList!=null)
            {
                // The stored copy is cleared and sum is reset before the loop at the end adds up
                // the total again, so totals do not pile up across emissions.
                cartAdapter.updateList(productList)
                Item.clear()
                sum=0
                Item.addAll(productList)
            }


            // The listener is set again on each emission so that it captures the latest
            // productList, which becomes the order lines.
            checkOut_BagPage.setOnClickListener {
                // Checks all three payment radio buttons; with none checked, checkout stops at a
                // Toast and no sheet opens.
                if(!codRadioButton.isChecked&&!payNowRadioButton.isChecked&&!payNowRadioButton2.isChecked){
                    Toast.makeText(requireContext(),"Please Select Payment Method",Toast.LENGTH_SHORT).show()
                }else{
                    // These views live in the address-list sheet inflated once in onCreateView, so
                    // their lookups return the same views on every checkout.
                    val recyclerView = bottomSheetView.findViewById<RecyclerView>(R.id.addressRecView_addressPage)
                    val addAddress = bottomSheetView.findViewById<FloatingActionButton>(R.id.addAddress)
                    // The form sheet and its binding are created anew on each checkout click, so
                    // form fields start blank each time.
                    val bottomSheetDialod2 = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
                    val cardAddAddressBinding = CardAddAddressBinding.inflate(LayoutInflater.from(requireContext()))
                    val bottomsheetView = cardAddAddressBinding.root
                    // The add button closes the address-list sheet before opening the form sheet,
                    // so only one sheet is on screen.
                    addAddress.setOnClickListener {
                        bottomSheetDialod.dismiss()
                        val nameBottomSheet = bottomsheetView.findViewById<EditText>(R.id.nameEt_BottomSheet)
                        val addressBottomSheet = bottomsheetView.findViewById<EditText>(R.id.addAddress_cardAddBottomSheet)
                        val mobileNumberBottomSheet = bottomsheetView.findViewById<EditText>(R.id.mobileNumber_BottomSheet)

                        val cityBottomSheet = bottomsheetView.findViewById<Spinner>(R.id.cityEt_BottomSheet)
                        val stateBottomSheet = bottomsheetView.findViewById<Spinner>(R.id.stateEt_BottomSheet)
                        val pincodeBottomSheet = bottomsheetView.findViewById<Spinner>(R.id.pincodeNumber_BottomSheet)
                        // The state spinner gets the adapter already filled by getStateList,
                        // keeping the placeholder in first position.
                        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        stateBottomSheet.adapter = stateAdapter

                        stateBottomSheet.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    // Position 0 also runs this line, so choosing the placeholder
                                    // puts selectedState back to id 0 and blocks saving.
                                    selectedState = stateBottomSheet.selectedItem as StateModel
                                    Log.d("TAG", "onItemSelected: $selectedState")
                                    // A real state clears the old cities and fetches the new ones;
                                    // getCityList puts the city placeholder back at the top.
                                    if (position != 0) {
                                        cityAdapter.clear()
                                        getCityList()
                                    }
                                }
                                override fun onNothingSelected(parent: AdapterView<*>?) {

                                }
                            }
                        cityBottomSheet.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    // As with state, position 0 restores the id 0 placeholder, so
                                    // a city from an earlier state cannot be saved.
                                    selectedCity = cityBottomSheet.selectedItem as CityModel
                                    Log.d("TAG", "onItemSelected: $selectedCity")
                                    // A real city replaces the pincode entries with those fetched
                                    // for selectedCity.id.
                                    if (position != 0) {
                                        pincodeAdapter.clear()
                                        getPincodeList()
                                    }
                                }
                                override fun onNothingSelected(parent: AdapterView<*>?) {
                                }
                            }
                        pincodeBottomSheet.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    // As for state and city, position 0 puts selectedPincode
                                    // back on the placeholder, so a pincode of an earlier city
                                    // is not kept.
                                    selectedPincode =
                                        pincodeBottomSheet.selectedItem as PincodeModel
                                    if (position != 0) {
                                        Log.d("TAG", "onItemSelected: $selectedPincode")
                                    }
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {

                                }

                            }
                        // City and pincode adapters are attached after their listeners are set,
                        // and they keep whatever entries the last fetch left in them.
                        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        cityBottomSheet.adapter = cityAdapter
                        pincodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        pincodeBottomSheet.adapter = pincodeAdapter

                        val addCardBtn =
                            bottomsheetView.findViewById<Button>(R.id.addCardBtn_cardAddBottomSheet)
                        addCardBtn.setOnClickListener {
                            // Checks go in order state, city, then pincode, and each failed check
                            // shows only its own Toast before returning.
                            if (selectedState.id == 0) {
                                Toast.makeText(
                                    requireContext(),
                                    "Please Select State",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else if (selectedCity.id == 0) {
                                Toast.makeText(
                                    requireContext(),
                                    "Please Select City",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else if (selectedPincode.id == 0) {
                                Toast.makeText(
                                    requireContext(),
                                    "Please Select Pincode",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                // The loading dialog is closed on every path below: success, a
                                // failed or empty reply, or an exception thrown here.
                                loadingDialog.startLoadingDialog()
                                try {
                                    val getMyApi = RetrofitHelper.getInstance()
                                        .create(ApiService::class.java)
                                    // Fields are taken from the form and from the selected models'
                                    // names; the two trailing values are sent as empty strings.
                                    val addAddressQuery = AddressModel(
                                        sharedPreferences.getString(
                                            "uid",
                                            "00000000-0000-0000-0000-000000000000"
                                        ).toString(),
                                        nameBottomSheet.text.toString(),
                                        mobileNumberBottomSheet.text.toString(),
                                        addressBottomSheet.text.toString(),
                                        selectedCity.m_city_name.toString(),
                                        selectedState.m_state_name.toString(),
                                        selectedPincode.m_pincode_value.toString(),
                                        "",
                                        ""
                                    )
                                    Log.d("RESULT !! ", addAddressQuery.toString())
                                    // The request runs on a background coroutine. Every view,
                                    // dialog and Toast call below switches to Dispatchers.Main
                                    // first. A request that fails takes the "Address Not Added"
                                    // branch.
                                    GlobalScope.launch {
                                        val result = try { getMyApi.addAddress(addAddressQuery) } catch (e: Exception) { e.printStackTrace(); null }
                                        Log.d("RESULT !! ", result?.body().toString())
                                        // A reply without a body counts as failure, the same as a
                                        // request that threw.
                                        if (result?.body() != null) {
                                            // The server's reply holds the user's whole address
                                            // list, which replaces the local one and is written to
                                            // the same "addresslist" key that onCreateView reads.
                                            addressModelList = result.body()!!.address
                                            sharedPreferences.edit()
                                                .putString(
                                                    "addresslist",
                                                    Gson().toJson(addressModelList)
                                                ).apply()
                                            // addressAdapter here is the one built in the checkout
                                            // step that opened this form, so the list sheet shows
                                            // the new address the next time it opens.
                                            withContext(Dispatchers.Main) {
                                                addressAdapter.updateList(addressModelList)
                                                loadingDialog.dismissDialog()
                                                Toast.makeText(
                                                    requireContext(),
                                                    "Address Added",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                                bottomSheetDialod2.dismiss()
                                            }
                                        } else {
                                            withContext(Dispatchers.Main) {
                                                Toast.makeText(
                                                    requireContext(),
                                                    "Address Not Added",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                                loadingDialog.dismissDialog()
                                            }
                                        }

                                    }
                                } catch (e: Exception) {
                                    // Only exceptions thrown before the coroutine starts reach
                                    // this catch; errors inside the coroutine are caught around
                                    // the request.
                                    Toast.makeText(requireContext(), "Server Error", Toast.LENGTH_SHORT).show()
                                    loadingDialog.dismissDialog()
                                }
                            }
                        }
                        bottomSheetDialod2.setContentView(bottomsheetView)
                        bottomSheetDialod2.show()
                    }
                    // Each cart row becomes one order line, with both id and productId set to the
                    // row's pId.
                    val products = ArrayList<Product>()
                    for(item in productList){
                        val product =  Product()
                        product.id = item.pId
                        product.productId = item.pId
                        product.productQuantity = item.qua
                        product.productPrice = item.price
                        products.add(product)
                    }
                    Log.d("ADDRESS: ",addressModelList.toString())
                    recyclerView.layoutManager = LinearLayoutManager(requireActivity())
                    // The payment choice picks the mode string for AddressAdapter: "pay2" for the
                    // first pay-now button, "qrcode" for the second, and "cod" otherwise.
                    if(payNowRadioButton.isChecked){
                        addressAdapter = AddressAdapter(
                            requireActivity(),
                            this,
                            this,
                            addressModelList,
                            products,
                            productList,
                            true,
                            "pay2"
                        )
                    }else if(payNowRadioButton2.isChecked){
                        addressAdapter = AddressAdapter(
                            requireActivity(),
                            this,
                            this,
                            addressModelList,
                            products,
                            productList,
                            true,
                            "qrcode"
                        )
                    }else{
                        addressAdapter = AddressAdapter(
                            requireActivity(),
                            this,
                            this,
                            addressModelList,
                            products,
                            productList,
                            true,
                            "cod"
                        )
                    }


                    // The adapter is rebuilt on every checkout, so it always holds the current
                    // cart lines and payment mode.
                    recyclerView.adapter = addressAdapter


                    // The sheet's content is set again on each checkout before it is shown.
                    bottomSheetDialod.setContentView(bottomSheetView)
                    bottomSheetDialod.show()

                }
            }

            // An empty cart shows the looping animation and hides the total bar; a non-empty one
            // shows the list header and total and pauses the animation.
            if(productList.size==0)
            {
                animationView.playAnimation()
                animationView.loop(true)
                bottomLayout.visibility = View.GONE
                myBagText.visibility = View.GONE
                emptyBagMsgLayout.visibility = View.VISIBLE
            }
            else
            {
                emptyBagMsgLayout.visibility = View.GONE
                bottomLayout.visibility = View.VISIBLE
                myBagText.visibility = View.VISIBLE
                animationView.pauseAnimation()
            }

            // The total is the sum of price times quantity over the current rows. For example, two
            // of 100 and one of 250 show "₹450".
            for(item in Item) {
                sum += item.price * item.qua
            }
            // The total is always shown, so an empty cart reads "₹0".
            totalPriceBagFrag.setText("₹$sum")
        })

        return view
    }

    /**
     * Runs once per view, appending the fetched states through addAll after the placeholder the
     * adapter was built with.
     */
    private fun getStateList() {
        val getMyApi = RetrofitHelper.getInstance().create(ApiService::class.java)
        GlobalScope.launch {
            // States are fetched once when the view is created. Cities and pincodes pass the
            // selected parent id in the same request shape. A failed request leaves the lists as
            // they are, like an empty answer.
            val result = try { getMyApi.getStates(RequestState("state", 0)) } catch (e: Exception) { e.printStackTrace(); null }
            if (result?.body() != null) {
                stateList = result.body()!!
                withContext(Dispatchers.Main) {
                    stateAdapter.addAll(stateList)
                }
            }

        }
    }

    /**
     * Fetches cities for selectedState.id as it is when the coroutine runs, then replaces the
     * adapter's contents on the main thread.
     */
    fun getCityList() {
        val getMyApi = RetrofitHelper.getInstance().create(ApiService::class.java)
        GlobalScope.launch {
            val result = try { getMyApi.getCities(RequestState("city", selectedState.id)) } catch (e: Exception) { e.printStackTrace(); null }
            if (result?.body() != null) {
                cityList = result.body()!!
                // The placeholder is put back at index 0 because the adapter is cleared before the
                // new entries are added.
                cityList.add(0, CityModel(0, "Select City"))
                withContext(Dispatchers.Main) { cityAdapter.clear(); cityAdapter.addAll(cityList) }
            }
        }
    }


    /**
     * Same pattern as getCityList, keyed on selectedCity.id, with the pincode placeholder kept
     * first.
     */
    fun getPincodeList() {
        val getMyApi = RetrofitHelper.getInstance().create(ApiService::class.java)
        GlobalScope.launch {
            val result = try { getMyApi.getPincodes(RequestState("pincode", selectedCity.id)) } catch (e: Exception) { e.printStackTrace(); null }
            if (result?.body() != null) {
                pincodeList = result.body()!!
                pincodeList.add(0, PincodeModel(0, "Select Pincode"))
                withContext(Dispatchers.Main) { pincodeAdapter.clear(); pincodeAdapter.addAll(pincodeList) }
            }

        }
    }

    /**
     * Results go to the AddressAdapter built by the last checkout before the default fragment
     * handling runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        addressAdapter.onActivityResult(requestCode,resultCode,data)
        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * Deleting goes through the ViewModel; the LiveData observer then refreshes the list, the
     * layout and the total.
     */
    override fun onItemDeleteClick(product: ProductEntity) {
        cartViewModel.deleteCart(product)
        Toast.makeText(requireContext(), "Removed From Bag", Toast.LENGTH_SHORT).show()

    }

    /**
     * Clearing the whole cart makes the observer receive an empty list and switch to the empty-bag
     * layout.
     */
    override fun onItemDeleteAllClick() {
        cartViewModel.deleteAllCart()
    }

    /**
     * Quantity changes are saved through the ViewModel, and the next emission recomputes the total
     * from the stored rows.
     */
    override fun onItemUpdateClick(product: ProductEntity) {
        cartViewModel.updateCart(product)
    }
    override fun onItemDeleteClick(addressEntity: AddressModel) {
    }
    override fun onItemUpdateClick(addressEntity: AddressModel) {
        TODO("Not yet implemented")
    }
}
