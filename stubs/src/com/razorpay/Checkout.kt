// Stand-in for com.razorpay.Checkout (Razorpay checkout SDK). No payment can be taken here:
// open() always reports the payment as not made.
package com.razorpay

import android.app.Activity
import org.json.JSONObject

class Checkout {
    private var keyId: String? = null
    private var imageResId: Int = 0

    fun setKeyID(key: String) {
        keyId = key
    }

    fun setImage(resId: Int) {
        imageResId = resId
    }

    @Suppress("UNUSED_PARAMETER")
    fun open(activity: Activity, options: JSONObject) {
        if (activity is PaymentResultListener) {
            activity.onPaymentError(0, "Payment not available")
        }
    }
}
