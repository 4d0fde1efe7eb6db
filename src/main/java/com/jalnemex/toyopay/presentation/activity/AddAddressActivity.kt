/*
 * Shows the user's saved addresses and lets them add a new one through a bottom sheet with chained
 * state, city and pincode spinners. onCreate loads the stored list from shared preferences into a
 * RecyclerView, starts the state fetch and wires the add button. When a spinner moves off its
 * placeholder, the next level is cleared and its options are fetched from the API using the chosen
 * parent id. The selected fields start as id-0 placeholders and are shared by the listeners, the
 * fetch methods and the submit handler, which sends nothing until all three have non-zero ids. A
 * successful submit replaces the list with the server's, saves it as JSON under the key read at
 * startup and opens HomeActivity.
 */
package com.jalnemex.toyopay.presentation.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.local.room.ProductEntity
import com.jalnemex.toyopay.data.model.AddressModel
import com.jalnemex.toyopay.data.model.CityModel
import com.jalnemex.toyopay.data.model.PincodeModel
import com.jalnemex.toyopay.data.model.RequestState
import com.jalnemex.toyopay.data.model.StateModel
import com.jalnemex.toyopay.databinding.CardAddAddressBinding
import com.jalnemex.toyopay.presentation.LoadingDialog
import com.jalnemex.toyopay.presentation.adapter.AddressAdapter
import com.jalnemex.toyopay.presentation.adapter.AddressItemClickAdapter
import com.jalnemex.toyopay.presentation.adapter.CItySpinnerAdapter
import com.jalnemex.toyopay.presentation.adapter.CartItemClickAdapter
import com.jalnemex.toyopay.presentation.adapter.PincodeSpinnerAdapter
import com.jalnemex.toyopay.presentation.adapter.StateSpinnerAdapter
import com.jalnemex.toyopay.serivce.ApiService
import com.jalnemex.toyopay.serivce.RetrofitHelper
import com.jalnemex.toyopay.utils.Extensions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The four item callbacks come from these two interfaces. The activity itself is passed to
 * AddressAdapter in onCreate.
 */
class AddAddressActivity: AppCompatActivity() , AddressItemClickAdapter, CartItemClickAdapter {
    /**
     * Inflated once in onCreate and reused each time the sheet opens, so typed text and spinner
     * choices stay in place between openings.
     */
    lateinit var bottomSheetView : View
    lateinit var bottomSheetDialod : BottomSheetDialog
    lateinit var loadingDialog: LoadingDialog

    lateinit var cityAdapter: CItySpinnerAdapter
    lateinit var stateAdapter: StateSpinnerAdapter
    lateinit var pincodeAdapter: PincodeSpinnerAdapter

    /**
     * Each list starts with one id-0 placeholder added in onCreate. The city and pincode fetches
     * swap in the server list and put the placeholder back at index 0.
     */
    var stateList = arrayListOf<StateModel>()
    var cityList = arrayListOf<CityModel>()
    var pincodeList = arrayListOf<PincodeModel>()

    /**
     * Id 0 means nothing is chosen. The submit handler checks these ids in the order state, city,
     * pincode, and the fetches use the state and city ids as the parent key.
     */
    var selectedState = StateModel( 0, "Select State")
    var selectedCity = CityModel(0,"Select City")
    var selectedPincode = PincodeModel(0,"Select Pincode")
    var addressModelList = arrayListOf<AddressModel>()
    lateinit var addressRev : RecyclerView
    lateinit var addressAdapter : AddressAdapter
    lateinit var sharedPreferences: SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingDialog = LoadingDialog(this)
        setContentView(R.layout.activity_add_address)
        stateList.add(StateModel( 0, "Select State"))
        cityList.add(CityModel(0,"Select City"))
        pincodeList.add(PincodeModel(0,"Select Pincode"))
        // The adapters are built before getStateList runs, because its coroutine calls
        // stateAdapter.addAll and would otherwise reach an uninitialized lateinit.
        stateAdapter = StateSpinnerAdapter(this,stateList)
        cityAdapter = CItySpinnerAdapter(this,cityList)
        pincodeAdapter = PincodeSpinnerAdapter(this,pincodeList)
        sharedPreferences = getSharedPreferences("mySharedPref", MODE_PRIVATE)
        /////////////////////////////// ADDRESS /////////////////////////////////////
        addressRev = findViewById(R.id.addressRecView_addressPage)
        getStateList()
        try {
            // Reads the key that the submit handler writes. Any exception while reading or parsing
            // is caught and leaves addressModelList as the empty list it was declared with.
            val str = sharedPreferences.getString("addresslist", "")!!
            val gson = Gson()
            addressModelList = (gson.fromJson(str, Array<AddressModel>::class.java).toCollection(arrayListOf()))
        }catch (e:Exception)
        {
            e.printStackTrace()
        }
        addressRev.layoutManager = LinearLayoutManager(this)
        // Created after the stored list is loaded, so the RecyclerView shows the saved addresses
        // from the start.
        addressAdapter = AddressAdapter(this,this,this,addressModelList)
        addressRev.adapter = addressAdapter
        /////////////////////////////// ADDRESS  ENDS /////////////////////////////////////
        val addbtn = findViewById<FloatingActionButton>(R.id.addAddress)
        findViewById<ImageView>(R.id.backIv).setOnClickListener{
            onBackPressed()
        }
        bottomSheetDialod = BottomSheetDialog(this,R.style.BottomSheetDialogTheme)
        val bottomSheet = CardAddAddressBinding.inflate(LayoutInflater.from(this))
        bottomSheetView = bottomSheet.root

        // Runs on every tap. It looks up the sheet's views again and reassigns adapters and
        // listeners, which replaces the old ones rather than stacking them, since each view holds
        // one listener.
        addbtn.setOnClickListener{
            val nameEt = bottomSheetView.findViewById<EditText>(R.id.nameEt_BottomSheet)
            val addressEt = bottomSheetView.findViewById<EditText>(R.id.addAddress_cardAddBottomSheet)
            val mobileEt = bottomSheetView.findViewById<EditText>(R.id.mobileNumber_BottomSheet)

            val citySpinner = bottomSheetView.findViewById<Spinner>(R.id.cityEt_BottomSheet)
            val stateSpinner = bottomSheetView.findViewById<Spinner>(R.id.stateEt_BottomSheet)
            val pincodeSpinner = bottomSheetView.findViewById<Spinner>(R.id.pincodeNumber_BottomSheet)
            stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            stateSpinner.adapter = stateAdapter


            stateSpinner.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    selectedState = stateSpinner.selectedItem as StateModel
                    Log.d("TAG", "onItemSelected: $selectedState")
                    // Position 0 is the placeholder, so choosing it only resets selectedState to
                    // id 0 and fetches nothing. Any real state empties the city spinner at once
                    // and loads that state's cities; for example, a state with id 5 sends
                    // RequestState("city", 5).
                    if(position!=0)
                    {
                        cityAdapter.clear()
                        getCityList()
                    }

                }
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }

            citySpinner.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    selectedCity = citySpinner.selectedItem as CityModel
                    Log.d("TAG", "onItemSelected: $selectedCity")
                    // Same rule one level down: a real city empties the pincode spinner and
                    // fetches pincodes keyed by selectedCity.id, while the placeholder only resets
                    // selectedCity to id 0.
                    if(position!=0)
                    {
                        pincodeAdapter.clear()
                        getPincodeList()
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
            pincodeSpinner.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // As for state and city, the placeholder resets selectedPincode, so a pincode
                    // of an earlier city is not kept when the list reloads.
                    selectedPincode = pincodeSpinner.selectedItem as PincodeModel
                    if(position!=0)
                    {
                        Log.d("TAG", "onItemSelected: $selectedPincode")
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }

            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            citySpinner.adapter = cityAdapter
            pincodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            pincodeSpinner.adapter = pincodeAdapter

            val addCardBTn: Button = bottomSheetView.findViewById(R.id.addCardBtn_cardAddBottomSheet)

            addCardBTn.setOnClickListener{
                // The checks run in order and stop at the first missing choice. For example, with
                // a state picked but the city still on its placeholder, only "Please Select City"
                // shows and no request is sent.
                if(selectedState.id==0)
                {
                    Toast.makeText(this , "Please Select State" , Toast.LENGTH_SHORT).show()
                }else if(selectedCity.id==0 )
                {
                    Toast.makeText(this , "Please Select City" , Toast.LENGTH_SHORT).show()
                }else if(selectedPincode.id==0)
                {
                    Toast.makeText(this , "Please Select Pincode" , Toast.LENGTH_SHORT).show()
                }else {
                    loadingDialog.startLoadingDialog()
                    // This catch only sees failures while building the service and the model on
                    // the main thread. Errors in the request itself are handled inside the
                    // coroutine.
                    try {
                        val service = RetrofitHelper.getInstance().create(ApiService::class.java)
                        // Name, mobile and address are sent as typed. City, state and pincode come
                        // from the selected models rather than from free text.
                        val addressModel = AddressModel(
                            sharedPreferences.getString(
                                "uid",
                                "d7d9da67-1247-4957-a59f-fed89bfaac28"
                            ).toString(),
                            nameEt.text.toString(),
                            mobileEt.text.toString(),
                            addressEt.text.toString(),
                            selectedCity.m_city_name.toString(),
                            selectedState.m_state_name.toString(),
                            selectedPincode.m_pincode_value.toString(),
                            "",
                            "",
                        )
                        Log.d("RESULT !! ", addressModel.toString())
                        GlobalScope.launch {
                            // A request that fails takes the "Address Not Added" branch
                            val result = try { service.addAddress(addressModel) } catch (e: Exception) { e.printStackTrace(); null }
                            Log.d("RESULT !! ", result?.body().toString())
                            if (result?.body() != null) {
                                // The reply carries the whole address list, which replaces the
                                // local one and is saved under the key onCreate reads, so the new
                                // entry also appears after a restart.
                                addressModelList = result.body()!!.address
                                sharedPreferences.edit().putString(
                                    "addresslist",
                                    Gson().toJson(addressModelList)
                                ).apply()
                                // The adapter update, dialog dismissals and navigation touch the
                                // UI, so they switch from the background coroutine to the main
                                // thread.
                                withContext(Dispatchers.Main) {
                                    addressAdapter.updateList(addressModelList)
                                    loadingDialog.dismissDialog()
                                    startActivity(Intent(this@AddAddressActivity, HomeActivity::class.java))
                                    Extensions.toast(this@AddAddressActivity, "Address Added")
                                    bottomSheetDialod.dismiss()

                                }
                            } else {
                                withContext(Dispatchers.Main) {
                                    Extensions.toast(this@AddAddressActivity, "Address Not Added")
                                    loadingDialog.dismissDialog()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Extensions.toast(this@AddAddressActivity, "Server Error")
                        loadingDialog.dismissDialog()
                    }

                }
            }
            bottomSheetDialod.setContentView(bottomSheetView)
            bottomSheetDialod.show()
        }
    }

    private fun getStateList() {
        val service = RetrofitHelper.getInstance().create(ApiService::class.java)
        GlobalScope.launch {
            // A failed request leaves the list as it is, like an empty answer
            val result = try { service.getStates(RequestState("state",0)) } catch (e: Exception) { e.printStackTrace(); null }
            // Unlike city and pincode, the state response is appended after the placeholder added
            // in onCreate rather than replacing the adapter's contents, because getStateList is
            // only called once, from onCreate.
            if(result?.body()!=null)
            {
                stateList = result.body()!!
                withContext(Dispatchers.Main)
                {
                    stateAdapter.addAll(stateList)
                }
            }
        }

    }

    /**
     * Called from the state listener. It reads selectedState.id when the coroutine runs and
     * rebuilds the city adapter with the placeholder first, so position 0 still means no choice.
     */
    fun getCityList()
    {
        val service = RetrofitHelper.getInstance().create(ApiService::class.java)
        GlobalScope.launch {
            val result = try { service.getCities(RequestState("city",selectedState.id)) } catch (e: Exception) { e.printStackTrace(); null }
            if(result?.body()!=null)
            {
                cityList = result.body()!!
                cityList.add(0,CityModel(0,"Select City"))
                withContext(Dispatchers.Main)
                {
                    // Clearing and then adding on the main thread leaves the spinner showing
                    // exactly the placeholder plus the fetched cities.
                    cityAdapter.clear()
                    cityAdapter.addAll(cityList)
                }
            }
        }
    }

    /**
     * Mirrors getCityList one level down, keyed by selectedCity.id; for example, a city with id 12
     * sends RequestState("pincode", 12) and rebuilds the pincode adapter with its placeholder
     * first.
     */
    fun getPincodeList()
    {
        val service = RetrofitHelper.getInstance().create(ApiService::class.java)
        GlobalScope.launch {
            val result = try { service.getPincodes(RequestState("pincode",selectedCity.id)) } catch (e: Exception) { e.printStackTrace(); null }
            if(result?.body()!=null)
            {
                pincodeList = result.body()!!
                pincodeList.add(0,PincodeModel(0,"Select Pincode"))
                withContext(Dispatchers.Main)
                {
                    pincodeAdapter.clear()
                    pincodeAdapter.addAll(pincodeList)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes each result to the address adapter before the default handling in super.
        addressAdapter.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onItemUpdateClick( addressEntity: AddressModel) {
        TODO("Not yet implemented")
    }

    override fun onItemDeleteClick(product: ProductEntity) {
        TODO("Not yet implemented")
    }

    override fun onItemUpdateClick(product: ProductEntity) {
        TODO("Not yet implemented")
    }

    override fun onItemDeleteClick(addressEntity: AddressModel) {

    }

    override fun onItemDeleteAllClick() {

    }

}
