/*
 * Lists saved delivery addresses in a RecyclerView and, in checkout mode, turns a tap on an
 * address into an order for the products in productList. The payType value chosen at construction
 * picks the route: the Razorpay screen, a UPI app, a QR code screen or a direct order request.
 * Orders are built from the tapped address and the cart items, posted through ApiService in a
 * background coroutine, and on success clear the cart through cartListener. The UPI route is split
 * across calls: payWithUpiApp stores the address position in upiPosition, and onActivityResult
 * must be called afterwards with the result to place the order.
 */
package com.jalnemex.toyopay.presentation.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.local.room.ProductEntity
import com.jalnemex.toyopay.data.model.AddressModel
import com.jalnemex.toyopay.data.model.PlaceOrderModel
import com.jalnemex.toyopay.data.model.Product
import com.jalnemex.toyopay.data.model.SaveProduct
import com.jalnemex.toyopay.presentation.LoadingDialog
import com.jalnemex.toyopay.presentation.activity.HomeActivity
import com.jalnemex.toyopay.presentation.activity.QrCodeActivity
import com.jalnemex.toyopay.presentation.activity.RazorPay
import com.jalnemex.toyopay.presentation.activity.ThankYouActivity
import com.jalnemex.toyopay.serivce.ApiService
import com.jalnemex.toyopay.serivce.RetrofitHelper
import com.razorpay.Checkout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Carries the cart for a checkout as productList; the HomeActivity payment listener methods it
 * implements only log.
 */
class AddressAdapter(
    private val ctx: Context,
    val listener: AddressItemClickAdapter,
    val cartListener: CartItemClickAdapter,
    private val addressList: ArrayList<AddressModel>,
    private val productList: ArrayList<Product> = arrayListOf(),
    private val productEntityList: List<ProductEntity> = arrayListOf(),

    var isCheckOut: Boolean = false,
    private val payType: String = "cod"
) : RecyclerView.Adapter<AddressAdapter.addressViewHolder>(),
    HomeActivity.OnPaymentSuccessListener,
    HomeActivity.OnPaymentErrorListener {
    /**
     * The cast makes construction throw a ClassCastException when ctx is not an Activity.
     */
    var loadingDialog = LoadingDialog(ctx as Activity)
    /**
     * Supplies the stored "uid" and "email" values and receives the last order as JSON under
     * "placeorder".
     */
    var sharedPreferences = ctx.getSharedPreferences("mySharedPref", Context.MODE_PRIVATE)
    // The address tapped for a UPI payment, whose order is placed once the payment succeeds
    var upiPosition = 0


    class addressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.name)
        val number: TextView = itemView.findViewById(R.id.mobile)
        val address: TextView = itemView.findViewById(R.id.address)
        val card: CardView = itemView.findViewById(R.id.address_card)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): addressViewHolder {
        return addressViewHolder(
            LayoutInflater.from(ctx).inflate(R.layout.address_card, parent, false)
        )

    }

    override fun onBindViewHolder(holder: addressViewHolder, position: Int) {
        val currentItems = addressList[position]
        holder.name.text = currentItems.name
        holder.number.text = currentItems.phone
        // Joins the parts with bare commas, for example "12 Main St,Pune,MH,411001".
        holder.address.text =
            currentItems.address + "," + currentItems.city + "," + currentItems.state + "," + currentItems.pincode
        if (isCheckOut) {
            // Tapping an address starts the checkout flow chosen by payType
            holder.card.setOnClickListener {
                // Any payType other than "pay", "pay2" or "qrcode", including the default "cod",
                // falls through to a direct order.
                if (payType == "pay") {
                    // Tints the tapped card before leaving for the Razorpay screen, which receives
                    // the cart and the address position.
                    holder.card.setCardBackgroundColor(ctx.resources.getColor(R.color.textAd))
                    val i = Intent(ctx, RazorPay::class.java)
                    i.putParcelableArrayListExtra("list", productList)
                    // The position captured here is the one from the last bind; updateList calls
                    // notifyDataSetChanged, so every card is rebound with fresh positions.
                    i.putExtra("position", position)
                    ctx.startActivity(i)
                } else if (payType == "pay2") {
                    payWithUpiApp(position)
                } else if (payType == "qrcode") {
                    showQrCode(
                        getQrString(),
                        currentItems.addressUid,
                        position
                    )
                } else {
                    placeOrder(position)

                }

            }
        }


    }


    /**
     * Hands the payment string, address uid, position and cart to QrCodeActivity, which takes the
     * flow from here.
     */
    private fun showQrCode(qrString: String, addressUid: String?, position: Int) {

        val i = Intent(ctx, QrCodeActivity::class.java)
        i.putExtra("qrString", qrString)
        i.putExtra("aId", addressUid)
        i.putExtra("position", position)
        i.putParcelableArrayListExtra("list", productList)
        ctx.startActivity(i)

    }

    /**
     * Builds a UPI payment URI whose amount is the sum of price times quantity over the cart. For
     * example, items priced 250 x 2 and 100 x 1 give am=600.00. If summing throws, the total
     * reached so far is used.
     */
    fun getQrString(): String {
        var id = "merchant@examplebank"
        var amount: Int = 0
        try {
            for (product in productList) {
                amount += product.productPrice * product.productQuantity
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return "upi://pay?ver=01&mode=04&pa=$id&am=$amount.00&mam=1.00&cu=INR"
    }

    /**
     * Opens Razorpay Checkout for the cart total, prefilled with the address's name and phone and
     * the stored email.
     */
    fun payment(position: Int) {
        var amount: Int = 0
        try {

            for (product in productList) {
                amount += product.productPrice * product.productQuantity
            }

        } catch (e: Exception) {
            for (product in productList) {
                Log.d("PRICE OF PRODUCT", product.productPrice.toString())
            }
        }
        // Razorpay expects the amount in paise
        val finalAmount = Math.round(amount * 100f)

        val checkout = Checkout()
        checkout.setKeyID("YOUR_RAZORPAY_KEY_ID")
        checkout.setImage(R.drawable.ic_launcher)
        val options = JSONObject()
        try {
            options.put("name", addressList[position].name)
            options.put("description", "Complete Payment")

            options.put("theme.color", "")
            options.put("currency", "INR")
            options.put("amount", finalAmount)
            options.put("prefill.contact", addressList[position].phone)
            options.put("prefill.email", sharedPreferences.getString("email", ""))

            // Any exception while building options or opening checkout is caught and shown as a
            // generic toast.
            checkout.open(ctx as Activity, options)
        } catch (e: Exception) {
            Toast.makeText(ctx, "Something went wrong", Toast.LENGTH_SHORT).show()
        }
    }

    override fun getItemCount(): Int {
        return addressList.size
    }

    /**
     * Clears and refills the same ArrayList the caller passed in, so the caller's list changes
     * too.
     */
    fun updateList(newList: List<AddressModel>) {
        addressList.clear()
        addressList.addAll(newList)
        notifyDataSetChanged()
    }

    override fun onPaymentSuccess(data: String) {
        Log.d("PAYMENT: ", data)
    }

    override fun onPaymentError(code: Int, data: String) {
        Log.d("PAYMENT: ", data)

    }

    /**
     * Posts the cart as an order for the tapped address, then on success opens ThankYouActivity
     * with the first returned order's uid.
     */
    fun placeOrder(position: Int) {
        val apiService = RetrofitHelper.getInstance().create(ApiService::class.java)
        val placeOrderModel = PlaceOrderModel()
        placeOrderModel.addressUid = addressList[position].addressUid
        placeOrderModel.rzpStatus = "0"
        // Calling toString on a null result gives the text "null", so a missing uid is sent as
        // that string.
        placeOrderModel.userUid = sharedPreferences.getString("uid", null).toString()
        for (product in productList) {
            val saveProduct = SaveProduct(product.id, product.productQuantity)
            placeOrderModel.products.add(saveProduct)
        }
        // The order is written to preferences before the request, so it is stored even when the
        // request fails.
        sharedPreferences.edit().putString("placeorder", Gson().toJson(placeOrderModel)).apply()
        // GlobalScope keeps the request running independently of this adapter and its activity.
        GlobalScope.launch {
            try {
                var result = apiService.placeOrder(placeOrderModel)
                Log.d("RESULT ::: ", Gson().toJson(placeOrderModel))
                if (result.isSuccessful) {
                    if (result.body() != null) {
                        // Runs on the background coroutine, before the switch to the main thread.
                        cartListener.onItemDeleteAllClick()
                        // Starting activities and showing toasts must happen on the main thread,
                        // so each outcome hops there.
                        CoroutineScope(Dispatchers.Main).launch {
                            val i = Intent(ctx, ThankYouActivity::class.java)
                            i.putExtra("orderId", result.body()!!.order[0].orderUid)
                            ctx.startActivity(i)
                            Toast.makeText(
                                ctx,
                                "Order Placed Successfully",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        CoroutineScope(Dispatchers.Main).launch {

                            Toast.makeText(ctx, "Order Placed Failed", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    CoroutineScope(Dispatchers.Main).launch {

                        Toast.makeText(ctx, "Something went wrong", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (ex: Exception) {
                CoroutineScope(Dispatchers.Main).launch {

                Toast.makeText(ctx, "Something went wrong", Toast.LENGTH_SHORT).show()
                ex.printStackTrace()}

            }

        }
    }
    /**
     * Sends the same order request as placeOrder, for the UPI route. On success it clears the
     * cart, and it shows toasts only for failures, since onActivityResult already shows the
     * success screen.
     */
    fun placeUpiOrder(position: Int) {
        val apiService = RetrofitHelper.getInstance().create(ApiService::class.java)
        val placeOrderModel = PlaceOrderModel()
        placeOrderModel.addressUid = addressList[position].addressUid
        placeOrderModel.rzpStatus = "0"
        placeOrderModel.userUid = sharedPreferences.getString("uid", null).toString()
        for (product in productList) {
            val saveProduct = SaveProduct(product.id, product.productQuantity)
            placeOrderModel.products.add(saveProduct)
        }
        sharedPreferences.edit().putString("placeorder", Gson().toJson(placeOrderModel)).apply()
        GlobalScope.launch {
            try {
                var result = apiService.placeOrder(placeOrderModel)
                Log.d("RESULT ::: ", Gson().toJson(placeOrderModel))
                if (result.isSuccessful) {
                    if (result.body() != null) {
                        cartListener.onItemDeleteAllClick()
                        CoroutineScope(Dispatchers.Main).launch {
                        }
                    } else {
                        CoroutineScope(Dispatchers.Main).launch {

                            Toast.makeText(ctx, "Order Placed Failed", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    CoroutineScope(Dispatchers.Main).launch {

                        Toast.makeText(ctx, "Something went wrong", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (ex: Exception) {
                CoroutineScope(Dispatchers.Main).launch {

                    Toast.makeText(ctx, "Something went wrong", Toast.LENGTH_SHORT).show()
                    ex.printStackTrace()}

            }

        }
    }

    /**
     * Sends a UPI payment intent for the cart total through a system chooser, with the same URI
     * format as getQrString.
     */
    fun payWithUpiApp(position: Int) {
        var amount: Int = 0
        try {

            for (product in productList) {
                amount += product.productPrice * product.productQuantity
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }

        val uri =
            Uri.parse("upi://pay?ver=01&mode=04&pa=merchant@examplebank&am=$amount.00&mam=1.00&cu=INR")
        val payIntent = Intent(Intent.ACTION_VIEW)
        payIntent.data = uri
        val chooser = Intent.createChooser(payIntent, "Pay with")

        // Opens a UPI app for payment; onActivityResult places the order when it succeeds
        if (null != chooser.resolveActivity(ctx.getPackageManager())) {
            (ctx as Activity).startActivityForResult(chooser, 1)
            // upiPosition is set only when an app can handle the intent, so a failed lookup keeps
            // the previous position.
            upiPosition = position
        } else {
            Toast.makeText(ctx, "No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This is a plain method, not an Activity override, so it runs only when something calls it
     * with the activity result.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // The try only covers the logging of the result values.
        try {
            Log.e("UPI RESULT REQUEST CODE-->", requestCode.toString() + "");
            Log.e("UPI RESULT RESULT CODE-->", resultCode.toString() + "");
            Log.e("UPI RESULT DATA-->", data.toString() + "");
        } catch (e: Exception) {
            e.printStackTrace();
        }

        // It opens the thank-you screen right away with an empty order id and does not wait for
        // placeUpiOrder's request, which runs in the background.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            placeUpiOrder(upiPosition)
            val i = Intent(ctx, ThankYouActivity::class.java)
            i.putExtra("orderId", "")
            ctx.startActivity(i)
            Toast.makeText(
                ctx,
                "Order Placed Successfully",
                Toast.LENGTH_SHORT
            ).show()

        } else {
            val i = Intent(ctx, HomeActivity::class.java)
            i.putExtra("orderId", "")
            ctx.startActivity(i)
            Toast.makeText(
                ctx,
                "Payment Failed",
                Toast.LENGTH_SHORT
            ).show()
        }

    }


}
