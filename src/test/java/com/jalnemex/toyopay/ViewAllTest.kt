/*
 * Opens ViewAllActivity four ways: from the home rows' view-all buttons, from a category in the
 * shop tab's grid, with the server giving an empty group or stopped, and from an "Orders" intent
 * carrying order lines. viewAll clicks a button on HomeActivity and waits for the list to hold an
 * expected count. openCategory switches to the shop tab, checks the four category names and the
 * 3-column grid, then clicks the named category's image. The orders test puts addresslist in prefs
 * first, since each card's address is found by its line's addressUid.
 */
package com.jalnemex.toyopay

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.jalnemex.toyopay.data.model.AddressModel
import com.jalnemex.toyopay.data.model.Product
import com.jalnemex.toyopay.presentation.activity.HomeActivity
import com.jalnemex.toyopay.presentation.activity.ViewAllActivity
import com.jalnemex.toyopay.presentation.fragment.ShopFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** "View all" on the home rows, the shop's category grid, a category's products and the orders list. */
class ViewAllTest : AppTest() {
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    private fun ViewAllActivity.rv() = findViewById<RecyclerView>(R.id.viewAllRecView)

    private fun viewAll(home: HomeActivity, id: Int, count: Int): ViewAllActivity {
        home.click(id)
        val all = next(home, ViewAllActivity::class.java)
        // A count of 0 can match before any reply arrives, which is why the empty-group test then
        // also waits for the empty message.
        idleUntil("$count items") { all.rv().adapter!!.itemCount == count }
        return all
    }

    private fun openCategory(name: String): ViewAllActivity {
        val home = home()
        home.findViewById<BottomNavigationView>(R.id.bottomNavMenu).selectedItemId = R.id.shopMenu
        idleUntil("shop tab") { home.supportFragmentManager.findFragmentById(R.id.nav_fragment) is ShopFragment }
        val grid = home.supportFragmentManager.findFragmentById(R.id.nav_fragment)!!.requireView().findViewById<RecyclerView>(R.id.categoriesRecView)
        idleUntil("grid") { grid.adapter?.itemCount == 4 }
        val names = (0 until 4).map { grid.textAt(it, R.id.categoryName_CateSingle) }
        assertEquals(listOf("Clothing", "Footwear", "Electronics", "Toys"), names)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        // The grid position comes from the name's index in the list just read, and the click goes
        // to the category's image view.
        grid.findViewHolderForAdapterPosition(names.indexOf(name))!!.itemView.findViewById<View>(R.id.categoryImage_CateSingle).performClick()
        val all = next(home, ViewAllActivity::class.java)
        assertEquals(name, all.findViewById<TextView>(R.id.header_title).text.toString())
        return all
    }

    @Test fun viewAllListsEachHomeGroup() {
        val home = home()
        for ((id, first) in listOf(R.id.product_GroupViewAll to "Slim Fit Chinos", R.id.saleProduct_ViewAll to "Formal White Shirt", R.id.cover_GroupViewAll to "Classic Denim Jacket")) {
            // Each group's view-all lists 6 products and starts with the same product as its home
            // row.
            assertEquals(first, viewAll(home, id, 6).rv().textAt(0, R.id.productName_singleProduct))
        }
    }

    @Test fun shopCategoryListsItsProducts() {
        val all = openCategory("Footwear")
        assertEquals(6, all.rv().adapter!!.itemCount)
        assertEquals("Air Running Shoes", all.rv().textAt(0, R.id.productName_singleProduct))
        // A category with products keeps the empty message hidden.
        assertEquals(View.GONE, all.findViewById<View>(R.id.emptyBagMsgLayout).visibility)
    }

    @Test fun emptyCategoryShowsEmptyMessage() {
        val all = openCategory("Toys")
        // "Toys" has no products, so the list is empty and the empty message shows.
        assertEquals(0, all.rv().adapter!!.itemCount)
        assertEquals(View.VISIBLE, all.findViewById<View>(R.id.emptyBagMsgLayout).visibility)
    }

    @Test fun emptyGroupOrNoServerShowsEmptyMessage() {
        serveSeed { it.add("newProduct", JsonArray()) }
        val home = home()
        val all = viewAll(home, R.id.product_GroupViewAll, 0)
        idleUntil("empty message") { all.findViewById<View>(R.id.emptyBagMsgLayout).visibility == View.VISIBLE }
        // After the server stops, the sale group also ends empty, and the check also needs the
        // latest dialog to be closed.
        server.stop()
        val none = viewAll(home, R.id.saleProduct_ViewAll, 0)
        idleUntil("empty message, loading closed") { none.findViewById<View>(R.id.emptyBagMsgLayout).visibility == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test fun ordersListShowsOneCardPerLine() {
        val addr = AddressModel("u1", "Asha", "9876543210", "12 MG Road", "Pune", "Maharashtra", "411001", "", "a1")
        // commit() writes the address synchronously, so it is stored before the activity is built;
        // its id "a1" matches both lines' addressUid.
        app.getSharedPreferences("mySharedPref", Context.MODE_PRIVATE).edit().putString("addresslist", Gson().toJson(listOf(addr))).commit()
        val lines = arrayListOf(
            Product(productName = "Canvas Sneakers", productPrice = 999, productQuantity = 2, orderUid = "ORD000001", rzpStatus = "1", addressUid = "a1"),
            Product(productName = "Printed Kurta", productPrice = 899, productQuantity = 1, orderUid = "ORD000002", rzpStatus = "0", addressUid = "a1"))
        val intent = Intent(app, ViewAllActivity::class.java).putExtra("heading", "Orders").putParcelableArrayListExtra("list", lines)
        val rv = Robolectric.buildActivity(ViewAllActivity::class.java, intent).setup().get().rv()
        assertEquals(2, rv.adapter!!.itemCount)
        // card reads the text of a view in the row at a position.
        val card = { pos: Int, id: Int -> rv.textAt(pos, id) }
        assertEquals("Product Name: Canvas Sneakers", card(0, R.id.tvProductName))
        assertEquals("Quantity: 2", card(0, R.id.tvQuantity))
        assertEquals("Order ID: ORD000001", card(0, R.id.tvOrderId))
        // rzpStatus "1" shows as Paid and "0" as UnPaid.
        assertEquals("Payment Status: Paid", card(0, R.id.tvPaymentStatus))
        // The address line joins the street line, city, state and pin code with ", ".
        assertEquals("Address: 12 MG Road, Pune, Maharashtra, 411001", card(0, R.id.tvAddress))
        assertEquals("Payment Status: UnPaid", card(1, R.id.tvPaymentStatus))
        assertEquals("Order ID: ORD000002", card(1, R.id.tvOrderId))
    }
}
