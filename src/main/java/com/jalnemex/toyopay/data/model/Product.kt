/*
 * Carries a product's catalogue fields plus its order fields, and can pass between screens as a
 * Parcelable. The parcel constructor and writeToParcel must keep the same field order.
 */
package com.jalnemex.toyopay.data.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A product as the server sends it, also a cart line and an ordered line (orderUid, rzpStatus,
 * addressUid). Equality is by value, so a favourite read back from JSON equals the shown item.
 */
data class Product(
    var id: String = "",
    var productId: String = "",
    var productName: String = "",
    var productBrand: String = "",
    var productImage: String = "",
    var productDes: String = "",
    var productCategory: String = "",
    var productPrice: Int = 0,
    var productRating: Float = 0f,
    var productHave: Boolean = false,
    var productDisCount: String = "",
    var productQuantity: Int = 1,
    var orderUid: String = "",
    var rzpStatus: String = "",
    var addressUid: String = ""
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them: seven strings, price,
     * rating, the 1/0 flag for productHave, discount, quantity, then the three order strings.
     * Adding a field means changing both places.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt(),
        parcel.readFloat(), parcel.readInt() == 1, parcel.readString()!!, parcel.readInt(),
        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        listOf(id, productId, productName, productBrand, productImage, productDes, productCategory)
            .forEach { parcel.writeString(it) }
        parcel.writeInt(productPrice)
        parcel.writeFloat(productRating)
        // This is written as an Int, with 1 for true and 0 for false, and read back the same way.
        parcel.writeInt(if (productHave) 1 else 0)
        parcel.writeString(productDisCount)
        parcel.writeInt(productQuantity)
        listOf(orderUid, rzpStatus, addressUid).forEach { parcel.writeString(it) }
    }

    override fun describeContents(): Int = 0

    /**
     * Android looks up this static CREATOR to rebuild a Product from a parcel or to make an array
     * of them.
     */
    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product = Product(parcel)
        override fun newArray(size: Int): Array<Product?> = arrayOfNulls(size)
    }
}
