/*
 * startLoadingDialog shows the dialog and dismissDialog hides it; one object serves each wait.
 */
package com.jalnemex.toyopay.presentation

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.jalnemex.toyopay.R

/**
 * A non-cancelable "please wait" dialog over the given activity.
 */
class LoadingDialog(private val activity: Activity) {
    private var dialog: AlertDialog? = null

    fun startLoadingDialog() {
        dialog = AlertDialog.Builder(activity)
            .setView(activity.layoutInflater.inflate(R.layout.custom_dialog, null))
            .setCancelable(false)
            .create()
        dialog!!.show()
    }

    fun dismissDialog() {
        // Does nothing if startLoadingDialog was never called.
        dialog?.dismiss()
    }
}
