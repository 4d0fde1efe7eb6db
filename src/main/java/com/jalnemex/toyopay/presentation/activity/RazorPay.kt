/*
 * Runs a Razorpay checkout for the cart products passed in by intent, and submits the order to the
 * backend once payment succeeds. onCreate loads the saved address list from shared preferences,
 * then takes the product list and the selected address position from the intent. It then calls
 * payment, which totals the cart and opens the checkout. Razorpay reports back through
 * onPaymentSuccess or onPaymentError; success runs placeOrder, which posts the order, clears the
 * local cart and opens the thank-you screen. Every later step reads the fields filled in onCreate,
 * so they must be set before payment runs.
 */
package com.jalnemex.toyopay.presentation.activity

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.local.room.CartViewModel
import com.jalnemex.toyopay.data.model.AddressModel
import com.jalnemex.toyopay.data.model.PlaceOrderModel
import com.jalnemex.toyopay.data.model.Product
import com.jalnemex.toyopay.data.model.SaveProduct
import com.jalnemex.toyopay.serivce.ApiService
import com.jalnemex.toyopay.serivce.RetrofitHelper
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class RazorPay : AppCompatActivity(), PaymentResultListener {
    var productList = ArrayList<Product>()
    var addressList = ArrayList<AddressModel>()
    /**
     * Index into addressList chosen by the caller. It supplies both the prefilled phone number and
     * the address attached to the order.
     */
    var position = 0
    lateinit var sharedPreferences: SharedPreferences
    lateinit var cartViewModel: CartViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_razor_pay)
        cartViewModel = ViewModelProviders.of(this).get(CartViewModel::class.java)
        sharedPreferences = this.getSharedPreferences("mySharedPref", MODE_PRIVATE)
        // The "addresslist" preference must hold a JSON array of addresses. If the key is missing,
        // the !! throws and the activity fails to start.
        addressList = Gson().fromJson(
            sharedPreferences.getString("addresslist", null)!!,
            Array<AddressModel>::class.java
        ).toCollection(ArrayList())
        position = intent.getIntExtra("position", 0)
        Log.d("POSITION :::", position.toString())
        // The "list" extra is required, because !! throws when it is absent.
        productList = intent.getParcelableArrayListExtra<Product>("list")!!
        // Checkout opens at once, and the status that payment returns is ignored here.
        payment(position)
    }

    /**
     * The payment ID is not passed on. The order is sent with status "1" for the address at the
     * stored position.
     */
    override fun onPaymentSuccess(razorpayPaymentID: String?) {
        placeOrder(position, "1")

    }

    /**
     * On failure the activity closes without placing any order.
     */
    override fun onPaymentError(code: Int, response: String?) {
        Toast.makeText(this, "Payment Failed", Toast.LENGTH_SHORT).show()
        finish()

    }

    /**
     * Sums price times quantity over the cart, then opens the checkout. It returns 1 when the
     * checkout was opened and 0 when building the options or opening threw.
     */
    fun payment(position: Int): Int {
        var totalPrice = 0
        try {
            for (product in productList) {
                totalPrice += product.productPrice * product.productQuantity
            }
        } catch (e: Exception) {
            // If totalling throws, the prices are only logged. The total keeps whatever was summed
            // before the exception.
            for (product in productList) {
                Log.d("PRICE OF PRODUCT", product.productPrice.toString())
            }
        }
        // The amount is sent in the currency's smallest unit, so rupees are scaled by 100. For
        // example, two items at 250 give 500, which is sent as 50000.
        val amount = Math.round(totalPrice.toFloat() * 100)
        val activity: Activity = this
        val co = Checkout()
        co.setKeyID("YOUR_RAZORPAY_KEY_ID")
        co.setImage(R.drawable.ic_launcher)
        try {
            val options = JSONObject()
            options.put("name", resources.getString(R.string.app_name))
            options.put("description", "Complete Payment")

            options.put("theme.color", "")
            options.put("currency", "INR")
            options.put("amount", amount)
            // addressList needs an entry at position. Otherwise the exception is caught below and
            // only a toast is shown.
            options.put("prefill.contact", addressList[position].phone)

            // The email falls back to an empty string when none is saved.
            options.put("prefill.email", sharedPreferences.getString("email", ""))
            co.open(activity, options)
            return 1
        } catch (e: Exception) {
            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT)
                .show()
            return 0
        }

    }

    /**
     * Builds the order from the chosen address, the saved user id and each product's id and
     * quantity, then sends it in the background.
     */
    fun placeOrder(position: Int, status: String) {
        val service =
            RetrofitHelper.getInstance().create(ApiService::class.java)
        Log.d("POSITION :::", addressList[position].addressUid.toString())
        val placeOrderModel = PlaceOrderModel()
        placeOrderModel.addressUid = addressList[position].addressUid
        placeOrderModel.rzpStatus = status
        placeOrderModel.userUid = sharedPreferences.getString("uid", null).toString()
        for (product in productList) {
            placeOrderModel.products.add(SaveProduct(product.id, product.productQuantity))
        }
        Log.d("REQUEST: ", Gson().toJson(placeOrderModel))
        // The request JSON is also stored under "placeorder" before it is sent.
        sharedPreferences.edit().putString("placeorder", Gson().toJson(placeOrderModel)).apply()

        // The network call runs off the main thread, and each branch hands its UI work back to
        // Dispatchers.Main.
        GlobalScope.launch {
            try {
                val response = service.placeOrder(placeOrderModel)
                if (response.isSuccessful) {
                    val placeOrder = response.body()
                    if (placeOrder != null) {
                        // The local cart is cleared only when the server returns a non-null body.
                        cartViewModel.deleteAllCart()
                        CoroutineScope(Dispatchers.Main).launch {
                            val intent =
                                Intent(this@RazorPay, ThankYouActivity::class.java)
                            // Only the first order's id is forwarded to ThankYouActivity.
                            intent.putExtra("orderId", placeOrder.order[0].orderUid)
                            startActivity(intent)
                            Toast.makeText(
                                this@RazorPay,
                                "Order Placed Successfully",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    } else {
                        CoroutineScope(Dispatchers.Main).launch {
                            Toast.makeText(
                                this@RazorPay,
                                "Order Placed Failed",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        Toast.makeText(
                            this@RazorPay,
                            "Something went wrong",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                // Any exception from the request or from the response handling ends here, with a
                // generic toast and a printed stack trace.
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(
                        this@RazorPay,
                        "Something went wrong",
                        Toast.LENGTH_SHORT
                    ).show()
                    e.printStackTrace()
                }
            }
        }
    }
}
