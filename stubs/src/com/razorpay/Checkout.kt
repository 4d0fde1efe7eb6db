// Stand-in for com.razorpay.Checkout (Razorpay checkout SDK). No payment can be taken here:
// open() always reports the payment as not made.
package com.razorpay

import android.app.Activity
import org.json.JSONObject

@Suppress("UNUSED_PARAMETER")
class Checkout {
    fun setKeyID(key: String) {
    }

    fun setImage(resId: Int) {
    }

    fun open(activity: Activity, options: JSONObject) {
        if (activity is PaymentResultListener) {
            activity.onPaymentError(0, "Payment not available")
        }
    }
}
