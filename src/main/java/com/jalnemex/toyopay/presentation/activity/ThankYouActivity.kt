/*
 * Shows a confirmation screen with the "orderId" extra of the launching intent and a button that
 * opens HomeActivity and closes this screen.
 */
package com.jalnemex.toyopay.presentation.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.jalnemex.toyopay.R

class ThankYouActivity : AppCompatActivity() {

    lateinit var btnContinueShopping : Button
    lateinit var orderDetailsText : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.thankyou_page)

        btnContinueShopping = findViewById(R.id.btnContinueShopping)
        orderDetailsText = findViewById(R.id.orderDetailsText)

        btnContinueShopping.setOnClickListener {
            // Replaces the activity's intent property; the order id was already read when onCreate
            // ran.
            intent = Intent(this,HomeActivity::class.java)
            startActivity(intent)
            finish()
        }

        // A missing extra gives null, which the string template shows as the text "null".
        val orderId = intent.getStringExtra("orderId")

        orderDetailsText.setText("Order Id: $orderId")
    }
}
