/*
 * Drives the login screen: it validates the two fields, sends the credentials through the Retrofit
 * ApiService inside a coroutine and, when the reply carries a user id, saves the profile to shared
 * preferences and opens HomeActivity. A second path resets a password: getOtpDialog draws a
 * four-digit code, getOtp sends it by SMS through a Volley GET, showForgetPassword compares the
 * typed code with it, and forgetPassword posts the new password. The one Dialog field holds each
 * reset step's layout in turn. loadingDialog is shown before the sign-in and reset calls and
 * dismissed on the main thread in each of their outcome branches.
 */
package com.jalnemex.toyopay.presentation.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.model.LoginRequest
import com.jalnemex.toyopay.data.model.ResetPasswordRequest
import com.jalnemex.toyopay.data.model.User
import com.jalnemex.toyopay.presentation.LoadingDialog
import com.jalnemex.toyopay.serivce.ApiService
import com.jalnemex.toyopay.serivce.RetrofitHelper
import com.jalnemex.toyopay.utils.Extensions
import java.security.SecureRandom
import kotlin.random.asKotlinRandom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
    /**
     * Set only by signInUser from the trimmed field text; as a lateinit it throws if read before a
     * sign-in attempt.
     */
    lateinit var signInEmail: String
    lateinit var signInPassword: String
    lateinit var emailError: TextView
    /**
     * Shared by the OTP request and password reset steps; each setContentView replaces the
     * previous layout, so showForgetPassword can reuse it after getOtp dismisses it.
     */
    lateinit var dialog: Dialog
    lateinit var passwordError: TextView
    lateinit var emailEt: EditText
    lateinit var passEt: EditText
    lateinit var sharedPreferences: SharedPreferences
    lateinit var signInBtn: Button
    lateinit var forgetPassword: TextView
    lateinit var loadingDialog: LoadingDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        dialog= Dialog(this)
        val sign_up = findViewById<TextView>(R.id.signUpTv)
        signInBtn = findViewById(R.id.loginBtn)
        emailEt = findViewById(R.id.emailEt)
        passEt = findViewById(R.id.PassEt)
        emailError = findViewById(R.id.emailError)
        passwordError = findViewById(R.id.passwordError)
        forgetPassword = findViewById(R.id.forgottenPassTv)
        forgetPassword.setOnClickListener { getOtpDialog() }
        // Private preferences file that a successful sign-in fills with the login flag and profile
        // fields.
        sharedPreferences = getSharedPreferences("mySharedPref", Context.MODE_PRIVATE)
        // Must run after emailEt, passEt and passwordError are bound above, since the watchers
        // touch those lateinit fields.
        textAutoCheck()
        loadingDialog= LoadingDialog(this)

        sign_up.setOnClickListener {
            // Assigns the activity's own intent property rather than a local, so getIntent
            // afterwards returns this SignUpActivity intent.
            intent = Intent(this,SignUpActivity::class.java)
            startActivity(intent)
        }


        signInBtn.setOnClickListener{

            checkInput()
        }
    }
    private fun textAutoCheck() {
        // beforeTextChanged clears the check icon on every edit, and the later callbacks restore
        // it only while the text has at least ten characters, so deleting down to nine leaves it
        // cleared.
        emailEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                emailEt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // count is the number of characters just inserted, not the field length, so this
                // fires only when ten or more arrive at once, as in a paste; typed input gets its
                // icon from afterTextChanged.
                if (count >= 10) {
                    emailEt.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(applicationContext, R.drawable.ic_check),
                        null
                    )
                }
            }

            override fun afterTextChanged(editable: Editable) {
                if (emailEt.text.length == 0) {
                    emailEt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                } else if (emailEt.text.length >= 10) {
                    emailEt.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(applicationContext, R.drawable.ic_check),
                        null
                    )
                }
            }
        })
        passEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                passEt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Any edit hides the empty-password error that checkInput shows.
                passwordError.visibility = View.GONE
                // Same inserted-count test as the email watcher, with a threshold of five
                // characters instead of ten.
                if (count > 4) {
                    passEt.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(applicationContext, R.drawable.ic_check),
                        null
                    )
                }
            }

            override fun afterTextChanged(editable: Editable) {
                if (passEt.text.length == 0) {
                    passEt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                } else if (passEt.text.length > 4) {
                    passEt.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(applicationContext, R.drawable.ic_check),
                        null
                    )
                }
            }
        })
    }
    /**
     * Only one error shows per tap, because an empty number returns before the password is looked
     * at; the last branch runs whenever both are non-empty and hides both errors before signing
     * in.
     */
    private fun checkInput(){
        if (emailEt.text.isEmpty()) {
            emailError.visibility = View.VISIBLE
            emailError.text = "Number Can't be Empty"
            return
        }
        else if (passEt.text.isEmpty()) {
            passwordError.visibility = View.VISIBLE
            passwordError.text = "Password Can't be Empty"
            return
        }
        else if (passEt.text.isNotEmpty() && emailEt.text.isNotEmpty()) {
            emailError.visibility = View.GONE
            passwordError.visibility = View.GONE

            signInUser()
        }
    }


    private fun signInUser() {
        loadingDialog.startLoadingDialog()
        // Both values are trimmed, so surrounding spaces never reach the login request.
        signInEmail = emailEt.text.toString().trim()
        signInPassword = passEt.text.toString().trim()
        Log.d("RESULT: ", signInEmail)
        val loginRequest = LoginRequest(signInEmail,signInPassword)
        val apiService = RetrofitHelper.getInstance().create(ApiService::class.java)
        // launching Coroutine
        GlobalScope.launch {
            try {
                val response = apiService.login(loginRequest)
                if (response.isSuccessful) {
                    // A successful status with a null body throws here and lands in the catch,
                    // which reports sign in failed.
                    val result = response.body()!!
                    // A null userUid is treated as a refusal, and the server's message is shown
                    // instead.
                    if (result.userUid!=null) {
                        val user = User(
                            result.userName,
                            result.userImage,
                            result.userUid,
                            result.userEmail,
                            result.userAddress,
                            result.userPhone
                        )
                        // run only rebinds this to the activity; the block still executes on the
                        // coroutine's background thread, which is why the toast and dismissal are
                        // posted to Dispatchers.Main.
                        this@LoginActivity.run {
                            val intent =Intent(this,HomeActivity::class.java)
                            startActivity(intent)
                            // Each value gets its own edit and apply: the IS_LOGIN flag, name,
                            // email, uid, the address list serialized to JSON by Gson, and the
                            // image under pp.
                            sharedPreferences.edit().putBoolean("IS_LOGIN", true).apply()
                            sharedPreferences.edit().putString("name", result.userName).apply()
                            sharedPreferences.edit().putString("email", result.userEmail).apply()
                            sharedPreferences.edit().putString("uid", result.userUid).apply()
                            val gson=Gson()
                            sharedPreferences.edit().putString("addresslist", gson.toJson(result.userAddress)).apply()
                            sharedPreferences.edit().putString("pp", result.userImage).apply()
                            CoroutineScope(Dispatchers.Main).launch {
                                Extensions.toast(this@LoginActivity, "signed in successfully")
                                loadingDialog.dismissDialog()
                            }
                            // Finishing removes the login screen from the back stack, so back from
                            // HomeActivity does not return here.
                            this.finish()
                        }

                    } else {
                        // Show the server's message when no user id came back
                        CoroutineScope(Dispatchers.Main).launch {
                            Extensions.toast(this@LoginActivity, result.message)
                            loadingDialog.dismissDialog()
                        }
                    }
                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        Extensions.toast(this@LoginActivity, "sign in failed")
                        loadingDialog.dismissDialog()
                    }
                }
            } catch (e: Exception) {
                // handle exception
                CoroutineScope(Dispatchers.Main).launch {
                    // The exception covers network failures as well as the null-body case above;
                    // every one shows the same failure toast.
                    e.printStackTrace()
                    Extensions.toast(this@LoginActivity, "sign in failed")
                    loadingDialog.dismissDialog()
                }
            }
        }
    }

    private fun getOtpDialog() {
        dialog.setContentView(R.layout.get_otp_dialog)
        dialog.setTitle("Title...")
        // Not cancelable, so only the close icon or a successful send dismisses it.
        dialog.setCancelable(false)

        val img_close = dialog.findViewById<ImageView>(R.id.imgclose)
        val mobile_et = dialog.findViewById<EditText>(R.id.mobile_et)
        val img_login = dialog.findViewById<Button>(R.id.imglogin)
        img_close.setOnClickListener { dialog.dismiss() }
        dialog.show()
        // The closed range gives a code from 1000 to 9999 inclusive, always four digits; it is
        // drawn once per dialog opening, so repeated taps on the button resend the same code.
        val otp = (1000..9999).random(SecureRandom().asKotlinRandom())
        img_login.setOnClickListener { getOtp(mobile_et.text.toString(),otp.toString()) }
    }

    private fun getOtp(mobile: String, otp: String) {

        // Spaces are pre-encoded as %20 because the text is pasted straight into the query string.
        val message = "Your%20OTP%20for%20Login%20is%20$otp"

        // A new queue is created per send and stopped in both the success and error callbacks.
        val queue = Volley.newRequestQueue(this)
        // The base address can be overridden by the toyopay.smsUrl system property; the typed
        // mobile goes into the numbers parameter as entered.
        val url =
            System.getProperty("toyopay.smsUrl", "https://www.fast2sms.com/") + "dev/bulkV2?authorization=YOUR_FAST2SMS_API_KEY&route=q&message=$message&flash=0&numbers=$mobile&schedule_time="
        val stringRequest = StringRequest(
            Request.Method.GET, url,
            { response ->
                queue.stop()
                Log.d("Response", response)
                val json = JSONObject(response)
                // getString turns a JSON boolean true into the string "true", so either form
                // passes the comparison below.
                val result = json.getString("return")
                if (result == "true") {
                    dialog.dismiss()
                    // The same code string travels on, so the next dialog can check the user's
                    // entry against it.
                    showForgetPassword(mobile, otp)
                }
                else{
                    Extensions.toast(this, "Please Enter Valid Mobile Number or try again later")
                }
            }
        ) { error ->
            queue.stop()
            // Network and HTTP errors show the same message as a reply whose return field is not
            // true.
            Extensions.toast(this, "Please Enter Valid Mobile Number or try again later")
        }

        queue.add(stringRequest)
    }

    private fun showForgetPassword(mobile: String, otp: String) {

        // Swaps the OTP request layout for the reset layout in the same dialog.
        dialog.setContentView(R.layout.forget_password_dialog)
        dialog.setTitle("Title...")
        dialog.setCancelable(false)

        val img_close = dialog.findViewById<ImageView>(R.id.imgclose)
        val otp_et = dialog.findViewById<EditText>(R.id.edit_OTP)
        val resetpassword_et = dialog.findViewById<EditText>(R.id.forget_password_et)
        val img_login = dialog.findViewById<Button>(R.id.imglogin)
        img_close.setOnClickListener { dialog.dismiss() }

        dialog.show()

        // The entered code is compared with the one sent by SMS
        img_login.setOnClickListener {
            // An exact string match with no trimming; for code 4821, typing "4821 " with a
            // trailing space is rejected.
            if (otp_et.text.toString() == otp) {
                Log.d("RESULT: ",mobile)
                // The new password is passed exactly as typed.
                forgetPassword(mobile,resetpassword_et.text.toString())
            }
            else{
                Extensions.toast(this,"Invalid OTP")
            }
        }
    }

    /**
     * The outer try only covers building the service and launching the coroutine; failures inside
     * the coroutine are caught by the inner try, which turns them into a null response.
     */
    private fun forgetPassword(mobile: String, pass: String) {
        try {
            loadingDialog.startLoadingDialog()
            val apiService = RetrofitHelper.getInstance().create(ApiService::class.java)
            val resetPasswordRequest = ResetPasswordRequest(
                mobile, pass
            )
            GlobalScope.launch {
                // A request that fails to reach the server takes the error path below
                val response = try { apiService.resetPassword(resetPasswordRequest) } catch (e: Exception) { e.printStackTrace(); null }
                // A thrown request and a non-success status both fall to the else branch, which
                // closes both dialogs without a toast.
                if (response?.isSuccessful == true) {
                    val result = response.body()
                    // A success status with an empty body still closes the dialogs, but reports
                    // Something Went Wrong.
                    if (result != null) {
                        withContext(Dispatchers.Main) {
                            dialog.dismiss()
                            loadingDialog.dismissDialog()
                            Extensions.toast(this@LoginActivity,"Password Changed Successfully")
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            dialog.dismiss()
                            loadingDialog.dismissDialog()
                            Extensions.toast(this@LoginActivity,"Something Went Wrong")
                        }
                    }
                } else {
                    // Handle the error scenario
                    withContext(Dispatchers.Main){
                        dialog.dismiss()
                        loadingDialog.dismissDialog()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Hides the loader if setting up the request failed before the coroutine started.
            loadingDialog.dismissDialog()
        }
    }
}
