package com.jalnemex.toyopay.databinding

import android.view.LayoutInflater
import android.view.View
import com.jalnemex.toyopay.R

/**
 * Binding of show_address, the sheet that lists the saved addresses.
 */
class ShowAddAddressBinding private constructor(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) =
            ShowAddAddressBinding(inflater.inflate(R.layout.show_address, null))
    }
}
