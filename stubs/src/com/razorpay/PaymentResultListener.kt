// Stand-in for com.razorpay.PaymentResultListener (Razorpay checkout SDK's result callback).
package com.razorpay

interface PaymentResultListener {
    fun onPaymentSuccess(razorpayPaymentID: String?)
    fun onPaymentError(code: Int, response: String?)
}
