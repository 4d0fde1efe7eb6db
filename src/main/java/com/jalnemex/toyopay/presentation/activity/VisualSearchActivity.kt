/*
 * Shows the visual search layout; its one wired action is the back arrow, which acts like the
 * system back button.
 */
package com.jalnemex.toyopay.presentation.activity

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.jalnemex.toyopay.R

class VisualSearchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visual_search)

        findViewById<ImageView>(R.id.backIv_visualAc).setOnClickListener {
            onBackPressed()
        }
    }
}
