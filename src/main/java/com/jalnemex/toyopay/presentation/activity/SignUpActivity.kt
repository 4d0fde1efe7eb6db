/*
 * Collects name, email, phone and two password entries, checks them locally, then registers the
 * user with the server while a loading dialog blocks the screen. The server call runs in the
 * background. Each outcome is handled on the main thread, where the dialog is dismissed and the
 * screen either closes or shows a toast.
 */
package com.jalnemex.toyopay.presentation.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.model.RegisterRequest
import com.jalnemex.toyopay.presentation.LoadingDialog
import com.jalnemex.toyopay.serivce.ApiService
import com.jalnemex.toyopay.serivce.RetrofitHelper
import com.jalnemex.toyopay.utils.Extensions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignUpActivity : AppCompatActivity() {
    lateinit var nameEt: EditText
    lateinit var emailEt: EditText
    lateinit var mobileEt: EditText
    lateinit var passEt: EditText
    lateinit var cPassEt: EditText
    lateinit var loadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        nameEt = findViewById(R.id.nameEt_signUpPage)
        emailEt = findViewById(R.id.emailEt)
        mobileEt = findViewById(R.id.mobileEt_signUpPage)
        passEt = findViewById(R.id.PassEt_signUpPage)
        cPassEt = findViewById(R.id.cPassEt_signUpPage)
        loadingDialog = LoadingDialog(this)

        // The login screen is still below this one
        findViewById<TextView>(R.id.signInTv_signUpPage).setOnClickListener { finish() }
        findViewById<Button>(R.id.signUpBtn_signUpPage).setOnClickListener { checkInput() }
    }

    private fun checkInput() {
        // Fields are checked in this order and only the first empty one is named: with name and
        // email both blank, the toast says "Name Can't be Empty".
        val fields = listOf(nameEt to "Name", emailEt to "Email", mobileEt to "Number", passEt to "Password")
        val empty = fields.firstOrNull { it.first.text.isEmpty() }
        if (empty != null) {
            Extensions.toast(this, "${empty.second} Can't be Empty")
        } else if (passEt.text.toString() != cPassEt.text.toString()) {
            Extensions.toast(this, "Passwords do not match")
        } else {
            signUpUser()
        }
    }

    private fun signUpUser() {
        loadingDialog.startLoadingDialog()
        // Each value is trimmed before sending, and randomfactor keeps its default.
        val registerRequest = RegisterRequest(
            nameEt.text.toString().trim(),
            emailEt.text.toString().trim(),
            mobileEt.text.toString().trim(),
            passEt.text.toString().trim()
        )
        val apiService = RetrofitHelper.getInstance().create(ApiService::class.java)
        GlobalScope.launch {
            try {
                val response = apiService.register(registerRequest)
                val result = response.body()
                withContext(Dispatchers.Main) {
                    loadingDialog.dismissDialog()
                    // A userUid in the body is the only sign of success. A body without one shows
                    // the server's message. A missing body, as Retrofit gives for a non-success
                    // response, shows "sign up failed".
                    if (result?.userUid != null) {
                        Extensions.toast(this@SignUpActivity, "signed up successfully")
                        finish()
                    } else {
                        Extensions.toast(this@SignUpActivity, result?.message ?: "sign up failed")
                    }
                }
            } catch (e: Exception) {
                // Thrown network or conversion errors end here; the dialog is dismissed after the
                // toast, on the main thread.
                withContext(Dispatchers.Main) {
                    e.printStackTrace()
                    Extensions.toast(this@SignUpActivity, "sign up failed")
                    loadingDialog.dismissDialog()
                }
            }
        }
    }
}
