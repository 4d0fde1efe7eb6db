/*
 * Opens product details from the home rows of a logged-in user and adds one product to the bag.
 * open clicks a row's card, takes the started ProductDetailsActivity and waits until its product
 * is set before anything reads it. The bag test types a quantity into the bottom sheet. It then
 * checks the Room cart row through a forever observer on getAll, and the home badge that counts
 * that row.
 */
package com.jalnemex.toyopay

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnemex.toyopay.data.local.room.AppDatabase
import com.jalnemex.toyopay.data.local.room.ProductEntity
import com.jalnemex.toyopay.presentation.activity.HomeActivity
import com.jalnemex.toyopay.presentation.activity.ProductDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import ru.nikartm.support.ImageBadgeView

/** A home card opens its own product's details, and "Add to Bag" stores a cart row that the home badge counts. */
class ProductDetailsTest : AppTest() {
    private fun open(home: HomeActivity, rowId: Int, i: Int): ProductDetailsActivity {
        val rv = home.findViewById<RecyclerView>(rowId)
        row(rv, i).performClick()
        val details = next(home, ProductDetailsActivity::class.java)
        // The product is waited for, so the name is read only once it is set.
        idleUntil("product shown") { details.product != null }
        return details
    }

    @Test fun eachRowOpensItsOwnProduct() {
        val home = loginToHome()
        for ((row, name) in listOf(
            R.id.coverRecView to "Air Running Shoes",
            R.id.newRecView to "Mini Bluetooth Speaker",
            R.id.saleRecView to "Noise Cancelling Headphones"
        )) {
            // The second card of each row is used, so each must open its own product rather than
            // the row's first.
            val details = open(home, row, 1)
            assertEquals(name, details.findViewById<TextView>(R.id.productName_ProductDetailsPage).text.toString())
        }
    }

    @Test fun addToBagStoresRowAndBadgeCountsIt() {
        val home = loginToHome()
        val details = open(home, R.id.saleRecView, 1)
        details.click(R.id.addToCart_ProductDetailsPage)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.quantityEtBottom).setText("2")
        sheet.findViewById<View>(R.id.addToCart_BottomSheet).performClick()
        waitForToast("Added to Bag")
        assertFalse(sheet.isShowing)
        var rows: List<ProductEntity>? = null
        AppDatabase.getInstance(app).cartDao().getAll().observeForever { rows = it }
        idleUntil("cart row") { rows?.size == 1 }
        // The stored row holds p302 with its name, an empty string, the quantity 2 typed in the
        // sheet and the price 7999.
        assertEquals(ProductEntity("p302", "Noise Cancelling Headphones", "", 2, 7999), rows!![0])
        val badge = home.findViewById<ImageBadgeView>(R.id.ibv_icon2)
        // The badge counts cart rows, so one row with quantity 2 shows 1.
        idleUntil("badge 1") { badge.getBadgeValue() == 1 }
    }
}
