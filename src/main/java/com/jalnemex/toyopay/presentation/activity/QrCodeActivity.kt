/*
 * Shows a QR code for a text passed in the intent, then sends the order to the server once the
 * user marks it paid or not paid. onCreate reads the product list, address id and QR text from the
 * intent, draws the QR bitmap, and wires both buttons to placeOrder with status "1" or "0".
 * placeOrder builds the request from the products and the stored user id and posts it on a
 * background coroutine. On success it clears the local cart and opens the thank-you screen. The
 * ordering flag is shared between the click path and the coroutine callbacks and is reset only on
 * the failure paths, so the user can retry.
 */
package com.jalnemex.toyopay.presentation.activity

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.local.room.CartViewModel
import com.jalnemex.toyopay.data.local.room.ProductEntity
import com.jalnemex.toyopay.data.model.AddressModel
import com.jalnemex.toyopay.data.model.PlaceOrderModel
import com.jalnemex.toyopay.data.model.Product
import com.jalnemex.toyopay.data.model.SaveProduct
import com.jalnemex.toyopay.presentation.adapter.AddressItemClickAdapter
import com.jalnemex.toyopay.presentation.adapter.CartItemClickAdapter
import com.jalnemex.toyopay.serivce.ApiService
import com.jalnemex.toyopay.serivce.RetrofitHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class QrCodeActivity : AppCompatActivity(), CartItemClickAdapter, AddressItemClickAdapter {

    private lateinit var cartViewModel: CartViewModel


    var position : Int = 0
    lateinit var sharedPreferences: SharedPreferences
    var qrString = ""
    var addressListId = ""
    // Set while an order is sent and after it is placed, so a second tap sends no second order
    var ordering = false
    private var productList = ArrayList<Product>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_qr_code)

        sharedPreferences = getSharedPreferences("mySharedPref", MODE_PRIVATE)
        cartViewModel = ViewModelProviders.of(this).get(CartViewModel::class.java)


       // Callers must pass the "list" extra; if it is missing, the non-null assertion throws and
       // the screen fails to open.
       productList = intent.getParcelableArrayListExtra("list")!!



        val linearLayout = findViewById<LinearLayout>(R.id.qrLayout)
        val imageView = findViewById<ImageView>(R.id.imageViewQRCode)
        val buttonPaid : Button = findViewById(R.id.buttonPaid)
        val buttonNotPaid : Button  = findViewById(R.id.buttonNotPaid)
        // toString on a missing extra yields the text "null", so an absent qrString or aId becomes
        // those four letters rather than failing.
        qrString = intent.getStringExtra("qrString").toString()
        position = intent.getIntExtra("position",0)
        addressListId =  intent.getStringExtra("aId").toString()

        imageView.setImageBitmap(generateQRCode(qrString))


        buttonNotPaid.setOnClickListener {
            placeOrder(position,"0")
        }

        buttonPaid.setOnClickListener {
            placeOrder(position,"1")
        }



    }

    fun placeOrder(position: Int, isPaid:String){
        if (ordering) return
        ordering = true
        val service: ApiService =
            RetrofitHelper.getInstance().create(ApiService::class.java)


        val placeOrderModel = PlaceOrderModel()
        placeOrderModel.addressUid = addressListId
        placeOrderModel.rzpStatus = isPaid
        // If no uid is stored, the same toString gives the text "null" as the user id.
        placeOrderModel.userUid = sharedPreferences.getString("uid",null).toString()

        // Each product in the intent list adds one SaveProduct that pairs its id with its
        // quantity.
        for (product in productList){
            placeOrderModel.products.add(SaveProduct(product.id,product.productQuantity))
        }

        // The request is saved as JSON before the network call, so it stays stored even if the
        // call fails.
        sharedPreferences.edit().putString("placeorder",Gson().toJson(placeOrderModel)).apply()



        GlobalScope.launch {
            try {

                val result = service.placeOrder(placeOrderModel)
                Log.d("RESULT ::: ", Gson().toJson(placeOrderModel))

                // Success needs both a 2xx response and a non-null body; a 2xx response with no
                // body shows "Order Placed Failed".
                if (result.isSuccessful){
                    if (result.body() != null){
                        // The cart is cleared from the background coroutine before switching
                        // threads, and ordering stays true, so the buttons do nothing after a
                        // placed order.
                        onItemDeleteAllClick()
                        // Toasts, navigation and flag changes are posted to Main because
                        // GlobalScope runs this block off the UI thread.
                        CoroutineScope(Dispatchers.Main).launch {
                            val intent = Intent(this@QrCodeActivity,ThankYouActivity::class.java)
                            // Only the first entry of the returned order list supplies the id
                            // shown on the thank-you screen.
                            intent.putExtra("orderId",result.body()!!.order[0].orderUid)
                            startActivity(intent)
                            Toast.makeText(this@QrCodeActivity,"Order Placed Successfully", Toast.LENGTH_SHORT).show()
                        }
                    } else{
                        CoroutineScope(Dispatchers.Main).launch {
                            ordering = false
                            Toast.makeText(this@QrCodeActivity,"Order Placed Failed", Toast.LENGTH_SHORT).show()
                        }
                    }
                }else {
                    CoroutineScope(Dispatchers.Main).launch {
                        ordering = false
                        Toast.makeText(this@QrCodeActivity,"Something went wrong", Toast.LENGTH_SHORT).show()
                    }
                }

            }catch (e:Exception){

                CoroutineScope(Dispatchers.Main).launch {
                    ordering = false
                    Toast.makeText(this@QrCodeActivity,"Something went wrong", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Encodes the text as a QR matrix of about 512 by 512 and copies it pixel by pixel into an
     * RGB_565 bitmap, with set modules black and the rest white. The bitmap size comes from the
     * matrix, not from the requested size.
     */
    fun generateQRCode(text: String): Bitmap? {
        val writer = QRCodeWriter()
        val bitMatrix: BitMatrix =
            writer.encode(text, BarcodeFormat.QR_CODE, 512, 512)
        val width: Int = bitMatrix.width
        val height: Int = bitMatrix.height
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        for (x in 0 until width) {
            for (y in 0 until height) {
                bmp.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        return bmp
    }

    /**
     * Removes a single cart row through the view model.
     */
    override fun onItemDeleteClick(product: ProductEntity) {
        cartViewModel.deleteCart(product)
    }

    override fun onItemDeleteAllClick() {
        cartViewModel.deleteAllCart()
    }

    /**
     * Required by CartItemClickAdapter; updates do nothing on this screen.
     */
    override fun onItemUpdateClick(product: ProductEntity) {
    }

    /**
     * Required by AddressItemClickAdapter; address actions do nothing here.
     */
    override fun onItemDeleteClick(addressEntity: AddressModel) {

    }

    override fun onItemUpdateClick(addressEntity: AddressModel) {
    }
}
