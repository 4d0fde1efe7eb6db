/*
 * Holds string constants as compile-time values in a companion object, reachable without an
 * instance; FavFragment uses two of them to name the preferences file and the key of its stored
 * list.
 */
package com.jalnemex.toyopay.presentation.constants

class Constants {
    companion object {
        const val TAG = "TAG"
        const val SHARED_PREF_NAME = "mySharedPref"
        const val IS_LOGIN = "IS_LOGIN"
        const val EMAIL = "email"
        const val U_ID = "uid"
        const val NAME = "name"
        const val ADDRESS = "address"
        const val ADDRESSLIST = "addresslist"
        const val PLACEORDER = "placeorder"
        const val PROFILE_PIC = "pp"
        const val ORDERLIST = "orders"
        const val RAZOR_RESPONSE = "RayzorPayResponse"
        /**
         * This key holds the favourites as one JSON array string, which FavFragment reads and
         * rewrites whole.
         */
        const val FAVMODEL_LIST = "favmodellist"
        const val BASE_URL = "http://203.0.113.1:8000/"
        const val RAZORPAY_KEY = "YOUR_RAZORPAY_KEY"
    }
}
