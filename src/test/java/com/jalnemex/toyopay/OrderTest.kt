/*
 * Places orders from the bag for a registered, logged-in user with one saved address and a cart
 * row of two p101 at 500, inserted straight into Room. checkOutTo picks a payment radio button,
 * presses checkout and taps the first address in the dialog that opens. Each test then follows one
 * payment path: cash on delivery, a UPI QR code, the RazorPay screen, and a UPI chooser that is
 * answered or has no app. cartRows reads the Room cart table and placedStatuses asks the server
 * for the user's orders, so every result is judged by local and server state.
 */
package com.jalnemex.toyopay

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.jalnemex.toyopay.data.local.room.AppDatabase
import com.jalnemex.toyopay.data.local.room.ProductEntity
import com.jalnemex.toyopay.data.model.AddressModel
import com.jalnemex.toyopay.data.model.Product
import com.jalnemex.toyopay.presentation.activity.HomeActivity
import com.jalnemex.toyopay.presentation.activity.QrCodeActivity
import com.jalnemex.toyopay.presentation.activity.RazorPay
import com.jalnemex.toyopay.presentation.activity.ThankYouActivity
import com.jalnemex.toyopay.serivce.ApiService
import com.jalnemex.toyopay.serivce.RetrofitHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Placing an order from the bag's address sheet by each payment choice, and by the Razorpay screen. */
class OrderTest : AppTest() {
    /**
     * A getter, so each use creates the service from RetrofitHelper's current instance.
     */
    private val api get() = RetrofitHelper.getInstance().create(ApiService::class.java)
    /**
     * Set only by homeWithCart; placedStatuses reads it, so it must run after homeWithCart.
     */
    private lateinit var uid: String

    /** A user with one saved address, logged in, with two of p101 at 500 in the bag. */
    private fun homeWithCart(): HomeActivity {
        uid = register().body()!!.userUid
        runBlocking { api.addAddress(AddressModel(uid, "Asha", "9000000001", "Shop 4", "Pune", "Maharashtra", "411038", "", "")) }
        val home = loginToHome()
        runBlocking { AppDatabase.getInstance(app).cartDao().insert(ProductEntity("p101", "Classic Denim Jacket", "", 2, 500)) }
        return home
    }

    /** Chooses the payment [radio] in the bag, checks out and taps the saved address. */
    private fun checkOutTo(home: HomeActivity, radio: Int) {
        val bag = openBag(home)
        idleUntil("cart row") { bag.findViewById<RecyclerView>(R.id.cartRecView).adapter!!.itemCount == 1 }
        bag.findViewById<View>(radio).performClick()
        bag.findViewById<View>(R.id.checkOut_BagPage1).performClick()
        // The address list is read from the latest dialog, the one the checkout button opened.
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.addressRecView_addressPage)
        row(list, 0).findViewById<View>(R.id.address_card).performClick()
    }

    /**
     * Counts rows with a raw query on Room's open database, without going through the DAO.
     */
    private fun cartRows() = AppDatabase.getInstance(app).openHelper.readableDatabase.query("SELECT * FROM cart_table").use { it.count }

    private fun placedStatuses() = runBlocking {
        // Only uid is filled in the AddressModel; each order's products are flattened to their
        // rzpStatus, so one order of one product gives a one-item list.
        api.getOrder(AddressModel(uid, "", "", "", "", "", "", "", "")).body()!!.orders.flatMap { o -> o.products.map { it.rzpStatus } }
    }

    @Test fun cashOnDeliveryEndToEnd() {
        val home = homeWithCart()
        checkOutTo(home, R.id.codRadioBtnBagFrag)
        waitForToast("Order Placed Successfully")
        val thanks = next(home, ThankYouActivity::class.java)
        // The first order on a fresh server gets the id ORD000001.
        assertEquals("Order Id: ORD000001", thanks.findViewById<TextView>(R.id.orderDetailsText).text.toString())
        idleUntil("cart emptied") { cartRows() == 0 }
        thanks.click(R.id.btnContinueShopping)
        next(thanks, HomeActivity::class.java)
        val prefs = app.getSharedPreferences("mySharedPref", Context.MODE_PRIVATE)
        idleUntil("orders cached") { prefs.getString("orders", "")!!.contains("\"orderUid\":\"ORD000001\"") }
        // The cart row's quantity of 2 carries into the cached order.
        assertTrue(prefs.getString("orders", "")!!.contains("\"productQuantity\":2"))
    }

    @Test fun qrCodeForTheAmountThenPaid() {
        val home = homeWithCart()
        checkOutTo(home, R.id.payNow2RadioBtnBagFrag)
        val qr = next(home, QrCodeActivity::class.java)
        // The QR image is decoded back into text with ZXing from the ImageView's bitmap pixels.
        val bmp = (qr.findViewById<ImageView>(R.id.imageViewQRCode).drawable as BitmapDrawable).bitmap
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
        // The amount is 2 × 500 = 1000, written with two decimals as am=1000.00.
        assertTrue(text, text.startsWith("upi://pay?") && text.contains("&am=1000.00&"))
        qr.click(R.id.buttonPaid)
        // Paid is pressed twice and Not Paid after it, yet exactly one order with status "1" must
        // reach the server.
        qr.click(R.id.buttonPaid)
        qr.click(R.id.buttonNotPaid)
        waitForToast("Order Placed Successfully")
        next(qr, ThankYouActivity::class.java)
        // The sleep leaves time for any further order call before the single status is checked.
        Thread.sleep(300)
        assertEquals(listOf("1"), placedStatuses())
    }

    @Test fun razorpayUnpaidPlacesNoOrder() {
        homeWithCart()
        // The intent carries the product list and position; the screen must end with "Payment
        // Failed", no order and the cart row still there.
        val intent = Intent(app, RazorPay::class.java)
            .putParcelableArrayListExtra("list", arrayListOf(Product(id = "p101", productId = "p101", productPrice = 500, productQuantity = 2)))
            .putExtra("position", 0)
        val razorPay = Robolectric.buildActivity(RazorPay::class.java, intent).setup().get()
        waitForToast("Payment Failed")
        assertTrue(razorPay.isFinishing)
        assertEquals(emptyList<String>(), placedStatuses())
        assertEquals(1, cartRows())
    }

    @Test fun upiOrderWaitsForThePayment() {
        // A fake activity is registered for ACTION_CHOOSER with the default category, so the
        // chooser resolves in Robolectric's package manager.
        val upiApp = ComponentName(app, "upi.PayActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(upiApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(upiApp, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val home = homeWithCart()
        // the payment app answers the latest request (Robolectric hands the latest first)
        fun answer(result: Int) = shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, result, null)
        // The first attempt is cancelled and must leave no order and the cart row in place; the
        // second returns RESULT_OK and must place one order and empty the cart.
        checkOutTo(home, R.id.payNowRadioBtnBagFrag)
        answer(Activity.RESULT_CANCELED)
        waitForToast("Payment Failed")
        assertEquals(emptyList<String>(), placedStatuses())
        assertEquals(1, cartRows())

        checkOutTo(home, R.id.payNowRadioBtnBagFrag)
        answer(Activity.RESULT_OK)
        idleUntil("order placed") { placedStatuses().size == 1 && cartRows() == 0 }
    }

    @Test fun upiWithNoUpiApp() {
        // Without the fake activity nothing handles the chooser, so the same path shows the no-app
        // toast.
        checkOutTo(homeWithCart(), R.id.payNowRadioBtnBagFrag)
        waitForToast("No UPI app found, please install one to continue")
    }
}
