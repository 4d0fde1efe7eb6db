/*
 * Drives the bag and the addresses screen end to end against the backend started for each test.
 * Cart rows are seeded straight into Room, then the test taps plus, minus and delete and watches
 * the total. It also checks that checkout asks for a payment method, and adds addresses through a
 * form whose state, city and pincode spinners load one after another. A shared helper then checks
 * that a stale pincode is refused and that saving fails once the server stops.
 */
package com.jalnemex.toyopay

import android.view.View
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnemex.toyopay.data.local.room.AppDatabase
import com.jalnemex.toyopay.data.local.room.ProductEntity
import com.jalnemex.toyopay.data.model.CityModel
import com.jalnemex.toyopay.data.model.PincodeModel
import com.jalnemex.toyopay.presentation.activity.AddAddressActivity
import com.jalnemex.toyopay.presentation.activity.HomeActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** The bag's rows and total, checkout's payment check, and the address form of the bag and the addresses screen. */
class BagTest : AppTest() {
    /**
     * Reads the bag's total text, such as "₹450".
     */
    private fun total(bag: View) = bag.findViewById<TextView>(R.id.totalPriceBagFrag).text.toString()

    @Test fun rowsTotalQuantityAndDelete() {
        val home = loginToHome()
        runBlocking {
            val dao = AppDatabase.getInstance(app).cartDao()
            dao.insert(ProductEntity("p101", "Classic Denim Jacket", "", 2, 100))
            dao.insert(ProductEntity("p203", "Canvas Sneakers", "", 1, 250))
        }
        val bag = openBag(home)
        val rows = bag.findViewById<RecyclerView>(R.id.cartRecView)
        // 2 × 100 + 1 × 250 = 450, so the total is price times quantity summed over the rows.
        idleUntil("total") { total(bag) == "₹450" }
        assertEquals(2, rows.adapter!!.itemCount)
        assertFalse(bag.findViewById<View>(R.id.animationViewCartPage).isShown)
        // Row 0 is the 100-priced jacket: raising its quantity from 2 to 3 adds 100, giving 550.
        row(rows, 0).findViewById<View>(R.id.plusLayout).performClick()
        idleUntil("plus") { total(bag) == "₹550" }
        row(rows, 0).findViewById<View>(R.id.minusLayout).performClick()
        idleUntil("minus") { total(bag) == "₹450" }
        // Removing the 250 sneakers row leaves 2 × 100 = 200 and one row.
        row(rows, 1).findViewById<View>(R.id.cartMore).performClick()
        waitForToast("Removed From Bag")
        idleUntil("delete") { total(bag) == "₹200" && rows.adapter!!.itemCount == 1 }

        // With no payment method chosen, checkout only shows a toast.
        bag.findViewById<View>(R.id.checkOut_BagPage1).performClick()
        waitForToast("Please Select Payment Method")
        bag.findViewById<RadioButton>(R.id.codRadioBtnBagFrag).performClick()
        bag.findViewById<View>(R.id.checkOut_BagPage1).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.addAddress).performClick()
        // The form opens as a new dialog above the address sheet; its content view holds the
        // fields.
        fillAddressForm(ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
        waitForToast("Address Added")
        bag.findViewById<View>(R.id.checkOut_BagPage1).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.addressRecView_addressPage)
        assertEquals(1, list.adapter!!.itemCount)
        // The shown address joins street, city, state and pincode with commas and no spaces.
        assertEquals("Shop 4, MG Road,Pune,Maharashtra,411038", row(list, 0).findViewById<TextView>(R.id.address).text.toString())
        assertEquals("9000000001", row(list, 0).findViewById<TextView>(R.id.mobile).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.addAddress).performClick()
        // The form opened from the address sheet is used for the stale pincode check.
        stalePincodeThenNoServer(ShadowDialog.getLatestDialog().findViewById(android.R.id.content))

        row(rows, 0).findViewById<View>(R.id.cartMore).performClick()
        // Deleting the last row empties the adapter and brings the empty-bag animation back.
        idleUntil("empty bag") { rows.adapter!!.itemCount == 0 }
        assertTrue(bag.findViewById<View>(R.id.animationViewCartPage).isShown)
    }

    @Test fun addressesScreenAddsOneAndRefusesMissingChoices() {
        register()
        val screen = Robolectric.buildActivity(AddAddressActivity::class.java).setup().get()
        screen.click(R.id.addAddress)
        val form = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content)
        // Saving with nothing chosen is refused at the state spinner first.
        form.findViewById<View>(R.id.addCardBtn_cardAddBottomSheet).performClick()
        waitForToast("Please Select State")
        fillAddressForm(form) { waitForToast(it) }
        // After a save, the addresses screen starts HomeActivity; the test waits for that before
        // the toast.
        next(screen, HomeActivity::class.java)
        waitForToast("Address Added")
        val rows = screen.findViewById<RecyclerView>(R.id.addressRecView_addressPage)
        assertEquals("Asha", row(rows, 0).findViewById<TextView>(R.id.name).text.toString())
        screen.click(R.id.addAddress)
        // Reuses the form view from the first dialog, not a newly opened one.
        stalePincodeThenNoServer(form)
    }

    /** After a Pune pincode was chosen, moves the form to Karnataka and Bengaluru: saving asks for a pincode again; with the server gone the address is not added. */
    private fun stalePincodeThenNoServer(form: View) {
        val spinner = { id: Int -> form.findViewById<Spinner>(id) }
        val save = form.findViewById<View>(R.id.addCardBtn_cardAddBottomSheet)
        // Position 2 of the state list is Karnataka; choosing it reloads the cities.
        spinner(R.id.stateEt_BottomSheet).setSelection(2)
        idleUntil("Karnataka's cities") { spinner(R.id.cityEt_BottomSheet).adapter.run { count > 1 && (getItem(1) as CityModel).m_city_name == "Bengaluru" } }
        spinner(R.id.cityEt_BottomSheet).setSelection(1)
        // Choosing a new city resets the pincode spinner to position 0, the no-choice entry, even
        // after Bengaluru's list has loaded.
        idleUntil("Bengaluru's pincodes") { spinner(R.id.pincodeNumber_BottomSheet).run { adapter.count > 1 && (adapter.getItem(1) as PincodeModel).m_pincode_value == "560001" && selectedItemPosition == 0 } }
        // Runs the main looper once, so pending selection callbacks finish before the tap.
        idleUntil { true }
        save.performClick()
        waitForToast("Please Select Pincode")
        // With the server gone, the save request fails and the form reports the address as not
        // added.
        server.stop()
        spinner(R.id.pincodeNumber_BottomSheet).setSelection(1)
        idleUntil { true }
        save.performClick()
        waitForToast("Address Not Added")
    }

    /** Chooses state, city and pincode from the server's lists, each after the one before loaded; [refused] sees each missing choice refused. */
    private fun fillAddressForm(form: View, refused: (String) -> Unit = {}) {
        form.findViewById<TextView>(R.id.nameEt_BottomSheet).text = "Asha"
        form.findViewById<TextView>(R.id.addAddress_cardAddBottomSheet).text = "Shop 4, MG Road"
        form.findViewById<TextView>(R.id.mobileNumber_BottomSheet).text = "9000000001"
        // Each spinner is paired with the message expected when saving before the next choice. The
        // pincode comes last and has none, because the form is then complete.
        for ((id, message) in listOf(R.id.stateEt_BottomSheet to "City", R.id.cityEt_BottomSheet to "Pincode", R.id.pincodeNumber_BottomSheet to "")) {
            val spinner = form.findViewById<Spinner>(id)
            idleUntil("choices of $id") { spinner.adapter.count > 2 }
            // Position 0 means no choice. Maharashtra, Pune and 411038 end up chosen, as the
            // address asserted in the bag test shows.
            spinner.setSelection(if (id == R.id.stateEt_BottomSheet) 1 else 2)
            idleUntil { spinner.selectedItemPosition != 0 }
            form.findViewById<View>(R.id.addCardBtn_cardAddBottomSheet).performClick()
            if (message.isNotEmpty()) refused("Please Select $message")
        }
    }
}
