/*
 * Implemented by the screen holding the address list, to delete or edit a row's AddressModel.
 */
package com.jalnemex.toyopay.presentation.adapter

import com.jalnemex.toyopay.data.model.AddressModel

/**
 * Row actions of AddressAdapter.
 */
interface AddressItemClickAdapter {
    fun onItemDeleteClick(addressEntity: AddressModel)
    fun onItemUpdateClick(addressEntity: AddressModel)
}
