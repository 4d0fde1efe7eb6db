/*
 * Shows a long toast built from the custom_toast layout, whose button forwards clicks to the
 * caller's listener. The layout is inflated without a parent, so its root layout parameters are
 * not applied.
 */
package com.jalnemex.toyopay.utils

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.jalnemex.toyopay.R

class Utils  {

    fun showToast(a:Activity,title:String,message:String,onClickListener: View.OnClickListener) {
            val inflater = LayoutInflater.from(a)
            val layout = inflater.inflate(R.layout.custom_toast, null)
            val toastButton = layout.findViewById<Button>(R.id.toast_button)
            // The click is logged, then the clicked button view is handed to the caller's
            // listener.
            toastButton.setOnClickListener {
                Log.d("CLICKED", "CLICKED")
                onClickListener.onClick(it)
            }
        val toast = Toast(a)
            toast.duration = Toast.LENGTH_LONG
            toast.view = layout
            toast.show()
        }
    }
