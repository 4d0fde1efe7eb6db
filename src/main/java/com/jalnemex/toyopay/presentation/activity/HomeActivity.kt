/*
 * Puts one fragment in nav_fragment for each bottom navigation choice and can open the bag on
 * request. It also passes activity results down to whichever fragment is shown there.
 */
package com.jalnemex.toyopay.presentation.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.presentation.fragment.BagFragment
import com.jalnemex.toyopay.presentation.fragment.FavFragment
import com.jalnemex.toyopay.presentation.fragment.HomeFragment
import com.jalnemex.toyopay.presentation.fragment.ShopFragment

/**
 * Hosts the home, shop, bag and favourites tabs; "toFragment" = "Cart" opens the bag.
 */
class HomeActivity : AppCompatActivity() {

    /**
     * Callback for a payment's success, given as a string.
     */
    interface OnPaymentSuccessListener {
        fun onPaymentSuccess(data: String)
    }

    interface OnPaymentErrorListener {
        fun onPaymentError(code: Int, data: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        val bottomNavMenu = findViewById<BottomNavigationView>(R.id.bottomNavMenu)
        // Each selection replaces the current fragment with a new instance; returning true marks
        // the tapped item as selected.
        bottomNavMenu.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.shopMenu -> openFragment(ShopFragment())
                R.id.bagMenu -> openFragment(BagFragment())
                R.id.favMenu -> openFragment(FavFragment())
                else -> openFragment(HomeFragment())
            }
            true
        }

        // This runs only on a first start. After recreation the fragment manager restores the
        // shown fragment itself, and replacing it here would lose that fragment's state.
        if (savedInstanceState == null) {
            if (intent.getStringExtra("toFragment") == "Cart") {
                // Setting the selected item runs the listener above, which opens BagFragment and
                // highlights its tab.
                bottomNavMenu.selectedItemId = R.id.bagMenu
            } else {
                openFragment(HomeFragment())
            }
        }
    }

    // A payment app started by the bag's address list answers here; the bag hands it to that list
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result goes only to the fragment now in nav_fragment; if another tab is open, that
        // fragment receives it.
        supportFragmentManager.findFragmentById(R.id.nav_fragment)?.onActivityResult(requestCode, resultCode, data)
    }

    private fun openFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.nav_fragment, fragment).commit()
    }
}
