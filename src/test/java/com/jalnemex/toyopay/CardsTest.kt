/*
 * Exercises three separate pieces: the Room card list reached through CardViewModel,
 * CardValidator's number check, and two toast helpers. Where a context or ViewModel owner is
 * needed, each test builds its own LoginActivity with Robolectric. The card test keeps one
 * observeForever observer on allCards, so every insert, update and delete is judged by the latest
 * list it received, checked through idleUntil rather than at once.
 */
package com.jalnemex.toyopay

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.jalnemex.toyopay.data.local.room.Card.CardEntity
import com.jalnemex.toyopay.data.local.room.Card.CardViewModel
import com.jalnemex.toyopay.presentation.activity.LoginActivity
import com.jalnemex.toyopay.utils.CardValidator
import com.jalnemex.toyopay.utils.Extensions
import com.jalnemex.toyopay.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** Saved cards in Room, card number validation and the toast helpers. */
class CardsTest : AppTest() {
    @Test fun insertUpdateDeleteCard() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val cards = ViewModelProvider(activity)[CardViewModel::class.java]
        var seen: List<CardEntity>? = null
        cards.allCards.observeForever { seen = it }
        idleUntil("empty card list") { seen == emptyList<CardEntity>() }

        cards.insert(CardEntity("Asha", "4111111111111111", "12/30", "123", "Visa"))
        idleUntil("card inserted") { seen?.size == 1 }
        val card = seen!!.single()
        assertEquals("4111111111111111", card.number)
        assertTrue(card.id > 0)

        card.exp = "01/31"
        cards.updateCard(card)
        // The condition asks for a different object (!==) with the new expiry and the same id, so
        // a list still holding the locally mutated card does not pass as the update.
        idleUntil("card updated") { seen!!.single().let { it !== card && it.exp == "01/31" && it.id == card.id } }

        cards.deleteCard(seen!!.single())
        idleUntil("card deleted") { seen?.isEmpty() == true }
    }

    @Test fun cardNumberValidation() {
        for (n in listOf(4111111111111111, 378282246310005))
            assertTrue("$n", CardValidator.isValid(n))
        // Two of the rejected numbers each change one thing in a passing one: the last digit
        // (4111111111111112) or the length, at 17 digits (41111111111111113); 411111111117 has
        // only 12 digits.
        assertFalse(CardValidator.isValid(4111111111111112))
        assertFalse(CardValidator.isValid(41111111111111113))
        assertFalse(CardValidator.isValid(411111111117))
        assertFalse(CardValidator.isValid(3530111333300000))
    }

    @Test fun toasts() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        var tapped = false
        Utils().showToast(activity, "Saved", "Card added") { tapped = true }
        // The click goes to the button inside the custom toast view, and the lambda given to
        // showToast must have run by the next line.
        ShadowToast.getLatestToast().view!!.findViewById<View>(R.id.toast_button).performClick()
        assertTrue(tapped)
        // Extensions.toast is checked only by the text of the latest toast.
        Extensions.toast(activity, "x")
        assertEquals("x", ShadowToast.getTextOfLatestToast())
    }
}
