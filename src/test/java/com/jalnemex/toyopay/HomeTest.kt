/*
 * Drives HomeActivity's home tab with Robolectric against three sources: the shared server, a
 * local HttpServer stub that answers 404 and holds categories back, and no server at all. Without
 * product data the rows fill with the offline asset products and a "No Data Found" toast appears.
 * The stub is reached by setting the toyopay.baseUrl system property before the activity is built.
 * The last test checks that the "toFragment" extra, the badge and the visual search button each
 * lead to their screens.
 */
package com.jalnemex.toyopay

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonArray
import com.jalnemex.toyopay.data.model.AddressModel
import com.jalnemex.toyopay.presentation.activity.AddAddressActivity
import com.jalnemex.toyopay.presentation.activity.HomeActivity
import com.jalnemex.toyopay.presentation.activity.VisualSearchActivity
import com.jalnemex.toyopay.presentation.fragment.BagFragment
import com.jalnemex.toyopay.presentation.fragment.ShopFragment
import com.jalnemex.toyopay.serivce.ApiService
import com.jalnemex.toyopay.serivce.RetrofitHelper
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import ru.nikartm.support.ImageBadgeView
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/** The home tab's rows, slider, badge and prefs; the asset fallback; the badge, "Cart" and visual search routes. */
class HomeTest : AppTest() {
    private fun HomeActivity.rv(id: Int) = findViewById<RecyclerView>(id)

    @Test fun homeShowsServerProductsAndCategories() {
        val home = loginToHome()
        // The cover row must reach 6 items and the category list 4 before any text is read; the
        // adapter may be missing at first, hence the safe call on categories.
        idleUntil("rows") { home.rv(R.id.coverRecView).adapter!!.itemCount == 6 && home.rv(R.id.categoriesRecView).adapter?.itemCount == 4 }
        assertEquals("Classic Denim Jacket", home.rv(R.id.coverRecView).textAt(0, R.id.productName_singleProduct))
        assertEquals("Slim Fit Chinos", home.rv(R.id.newRecView).textAt(0, R.id.productName_singleProduct))
        assertEquals("Formal White Shirt", home.rv(R.id.saleRecView).textAt(0, R.id.productName_singleProduct))
        assertEquals("Toys", home.rv(R.id.categoriesRecView).textAt(3, R.id.categoryName_CateSingle))
        assertEquals(1, home.findViewById<ViewGroup>(R.id.slider).childCount)
        val badge = home.findViewById<ImageBadgeView>(R.id.ibv_icon2)
        assertEquals(0, badge.getBadgeValue())
        val prefs = app.getSharedPreferences("mySharedPref", Context.MODE_PRIVATE)
        // The orders key must read "[]" for this new user before the uid is taken from the same
        // prefs.
        idleUntil("orders written") { prefs.getString("orders", null) == "[]" }
        val uid = prefs.getString("uid", null)!!
        // The address is added straight through ApiService; switching to the shop tab and back to
        // home is then expected to rewrite addresslist with it.
        runBlocking { RetrofitHelper.getInstance().create(ApiService::class.java).addAddress(AddressModel(uid, "Asha", "9876543210", "12 MG Road", "Pune", "Maharashtra", "411001", "", "")) }
        home.findViewById<BottomNavigationView>(R.id.bottomNavMenu).selectedItemId = R.id.shopMenu
        home.findViewById<BottomNavigationView>(R.id.bottomNavMenu).selectedItemId = R.id.homeMenu
        idleUntil("addresslist written") { prefs.getString("addresslist", "")!!.contains("12 MG Road") }
    }

    @Test fun noProductBodyFallsBackToAssetsAndLateCategoriesFindNoTab() {
        val release = CountDownLatch(1)
        val stub = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path but /getcategory answers 404 with no body (length -1), so the product request
        // gets nothing back.
        stub.createContext("/") { it.sendResponseHeaders(404, -1); it.close() }
        // categories come only once both tabs that asked for them are gone
        stub.createContext("/getcategory") { release.await(); it.sendResponseHeaders(200, 2); it.responseBody.use { o -> o.write("[]".toByteArray()) } }
        // The /getcategory handler blocks on the latch, and the cached thread pool lets other
        // requests be served meanwhile instead of queuing behind it.
        stub.executor = Executors.newCachedThreadPool()
        stub.start()
        try {
            // Port 0 in create lets the system pick a free port, read back from stub.address to
            // build the base URL before HomeActivity is built.
            System.setProperty("toyopay.baseUrl", "http://127.0.0.1:${stub.address.port}/")
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            // The expected toast text includes the quote marks.
            waitForToast("\"No Data Found\"")
            // Five offline products fill the cover row here, where the server seed gives six.
            assertEquals(5, home.rv(R.id.coverRecView).adapter!!.itemCount)
            assertEquals("Offline Denim Jacket", home.rv(R.id.coverRecView).textAt(0, R.id.productName_singleProduct))
            assertEquals("Runner Sports Shoes", home.rv(R.id.newRecView).textAt(0, R.id.productName_singleProduct))
            assertEquals("Graphic Print T-Shirt", home.rv(R.id.saleRecView).textAt(0, R.id.productName_singleProduct))
            assertEquals(1, home.findViewById<ViewGroup>(R.id.slider).childCount)
            // The stub is still holding the categories, so the home category list has no adapter
            // yet.
            assertNull(home.rv(R.id.categoriesRecView).adapter)
            val tabs = home.findViewById<BottomNavigationView>(R.id.bottomNavMenu)
            tabs.selectedItemId = R.id.shopMenu
            idleUntil("shop tab") { home.supportFragmentManager.findFragmentById(R.id.nav_fragment) is ShopFragment }
            tabs.selectedItemId = R.id.favMenu
            idleUntil("favourites tab") { home.supportFragmentManager.findFragmentById(R.id.nav_fragment)?.view != null }
            // Only now is the category reply released to tabs that have been left; the sleep and
            // the always-true idleUntil give that late reply time to be handled before the test
            // ends.
            release.countDown()
            Thread.sleep(300)
            idleUntil { true }
        } finally {
            // Counting down again in finally keeps a failed assert from leaving a handler thread
            // blocked on the latch; a second countDown on a zero count does nothing.
            release.countDown()
            stub.stop(0)
        }
    }

    @Test fun noServerFallsBackToAssetsAndScreensStillOpen() {
        // With the shared server stopped every request fails; the test then only needs the bag,
        // the shop tab and AddAddressActivity to open, with the sleep and idleUntil letting the
        // failed calls settle.
        server.stop()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitForToast("\"No Data Found\"")
        assertEquals("Offline Denim Jacket", home.rv(R.id.coverRecView).textAt(0, R.id.productName_singleProduct))
        openBag(home)
        home.findViewById<BottomNavigationView>(R.id.bottomNavMenu).selectedItemId = R.id.shopMenu
        Robolectric.buildActivity(AddAddressActivity::class.java).setup()
        Thread.sleep(300)
        idleUntil { true }
    }

    @Test fun rowOfFewerThanFiveShowsThemAll() {
        // serveSeed's edit replaces newProduct with just its first three entries.
        serveSeed { it.add("newProduct", JsonArray().apply { it.getAsJsonArray("newProduct").take(3).forEach(::add) }) }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // With three products the row shows all three, and the third is "Canvas Sneakers".
        idleUntil("new row") { home.rv(R.id.newRecView).adapter!!.itemCount == 3 }
        assertEquals("Canvas Sneakers", home.rv(R.id.newRecView).textAt(2, R.id.productName_singleProduct))
    }

    @Test fun cartExtraBadgeAndVisualSearch() {
        // The "toFragment" extra set to "Cart" makes the new activity open on BagFragment
        // directly.
        val cart = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java).putExtra("toFragment", "Cart")).setup().get()
        assertTrue(cart.supportFragmentManager.findFragmentById(R.id.nav_fragment) is BagFragment)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Tapping the badge icon starts a second HomeActivity that shows the bag.
        home.click(R.id.ibv_icon2)
        val fromBadge = next(home, HomeActivity::class.java)
        assertTrue(fromBadge.supportFragmentManager.findFragmentById(R.id.nav_fragment) is BagFragment)
        home.click(R.id.visualSearchBtn_homePage)
        val search = next(home, VisualSearchActivity::class.java)
        search.click(R.id.backIv_visualAc)
        // The back arrow on the visual search screen finishes it.
        assertTrue(search.isFinishing)
    }
}
