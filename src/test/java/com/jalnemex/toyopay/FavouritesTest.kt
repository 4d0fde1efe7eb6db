/*
 * Toggles favourites from the heart on home cards and checks each tap against its toast and the
 * list stored as JSON under "favmodellist" in mySharedPref. heart taps the card at an index in a
 * row, then compares the toast and the stored ids in their order. The favourites tab must then
 * list the two kept products and hide its empty animation. Its first card is deleted through the
 * more button, and the card that remains opens in ProductDetailsActivity.
 */
package com.jalnemex.toyopay

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.jalnemex.toyopay.data.model.Product
import com.jalnemex.toyopay.presentation.activity.ProductDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Hearts on home cards toggle favourites; the favourites tab lists, deletes and opens them. */
class FavouritesTest : AppTest() {
    @Test fun heartsFillTheFavouritesTab() {
        val home = loginToHome()
        val prefs = app.getSharedPreferences("mySharedPref", Context.MODE_PRIVATE)
        // Parses the stored JSON array of Product and keeps the ids in stored order; a missing key
        // reads as "[]", which gives an empty list.
        fun favIds() = Gson().fromJson(prefs.getString("favmodellist", "[]"), Array<Product>::class.java).map { it.id }
        fun heart(rowId: Int, i: Int, toast: String, ids: List<String>) {
            row(home.findViewById<RecyclerView>(rowId), i).findViewById<View>(R.id.productAddToFav_singleProduct).performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertEquals(ids, favIds())
        }
        heart(R.id.coverRecView, 0, "Added to Favourites", listOf("p101"))
        heart(R.id.newRecView, 1, "Added to Favourites", listOf("p101", "p202"))
        heart(R.id.saleRecView, 2, "Added to Favourites", listOf("p101", "p202", "p303"))
        // Tapping the same sale card again removes p303 and leaves the other two ids in their
        // order.
        heart(R.id.saleRecView, 2, "Removed from Favourites", listOf("p101", "p202"))

        home.findViewById<BottomNavigationView>(R.id.bottomNavMenu).selectedItemId = R.id.favMenu
        idleUntil("favourites tab") { home.findViewById<RecyclerView>(R.id.favRecView) != null }
        val list = home.findViewById<RecyclerView>(R.id.favRecView)
        assertEquals(2, list.adapter!!.itemCount)
        assertFalse(home.findViewById<View>(R.id.animationViewFavPage).isShown)
        assertEquals("Classic Denim Jacket", row(list, 0).findViewById<TextView>(R.id.cartName).text.toString())
        assertEquals("Mini Bluetooth Speaker", row(list, 1).findViewById<TextView>(R.id.cartName).text.toString())

        // The more button on the first card deletes it, so p101 leaves both the adapter and the
        // stored list.
        row(list, 0).findViewById<View>(R.id.cartMore).performClick()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(listOf("p202"), favIds())
        // The remaining card, p202, opens its product's details screen.
        row(list, 0).findViewById<View>(R.id.favCard).performClick()
        val details = next(home, ProductDetailsActivity::class.java)
        assertEquals("Mini Bluetooth Speaker", details.findViewById<TextView>(R.id.productName_ProductDetailsPage).text.toString())
    }
}
