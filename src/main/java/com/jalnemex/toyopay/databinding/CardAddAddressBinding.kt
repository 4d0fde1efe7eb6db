/*
 * Inflates the add-address layout and exposes its root view; with no parent, the root's layout
 * parameters stay unapplied until it is attached.
 */
package com.jalnemex.toyopay.databinding

import android.view.LayoutInflater
import android.view.View
import com.jalnemex.toyopay.R

/**
 * Binding of cardadd_address_bottomsheet, the add-address form.
 */
class CardAddAddressBinding private constructor(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) =
            CardAddAddressBinding(inflater.inflate(R.layout.cardadd_address_bottomsheet, null))
    }
}
