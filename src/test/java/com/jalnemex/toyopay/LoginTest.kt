/*
 * Checks the sign-up and login screens against the shared server. Sign-up is tried with mismatched
 * then matching passwords, and a repeat submission is refused as a duplicate. A login by phone
 * then opens HomeActivity and fills mySharedPref. The second test covers the empty-field and
 * wrong-password paths. The LoginActivity built first stays open while SignUpActivity finishes,
 * and its logIn then uses the account just created.
 */
package com.jalnemex.toyopay

import android.content.Context
import android.widget.TextView
import com.jalnemex.toyopay.presentation.activity.LoginActivity
import com.jalnemex.toyopay.presentation.activity.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class LoginTest : AppTest() {
    @Test fun signUpThenLogInByPhone() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.signUpTv)
        val signUp = next(login, SignUpActivity::class.java)
        signUp.type(R.id.nameEt_signUpPage, "Ravi")
        signUp.type(R.id.emailEt, "ravi@mail.in")
        signUp.type(R.id.mobileEt_signUpPage, "9123456780")
        signUp.type(R.id.PassEt_signUpPage, "pass123")
        signUp.type(R.id.cPassEt_signUpPage, "pass124")
        signUp.click(R.id.signUpBtn_signUpPage)
        // The mismatch is refused on the same screen, so only the confirm field needs retyping.
        waitForToast("Passwords do not match")
        signUp.type(R.id.cPassEt_signUpPage, "pass123")
        signUp.click(R.id.signUpBtn_signUpPage)
        waitForToast("signed up successfully")
        assertTrue(signUp.isFinishing)
        // Pressing sign-up again on the finishing screen resubmits the same fields, which the
        // server refuses.
        signUp.click(R.id.signUpBtn_signUpPage)
        waitForToast("Email or phone already registered")

        login.logIn("9123456780", "pass123")
        next(login, com.jalnemex.toyopay.presentation.activity.HomeActivity::class.java)
        waitForToast("signed in successfully")
        val prefs = app.getSharedPreferences("mySharedPref", Context.MODE_PRIVATE)
        // Login stores the flag, the user's name, email and a non-empty uid in mySharedPref.
        assertTrue(prefs.getBoolean("IS_LOGIN", false))
        assertEquals("Ravi", prefs.getString("name", null))
        assertEquals("ravi@mail.in", prefs.getString("email", null))
        assertTrue(prefs.getString("uid", "")!!.isNotEmpty())
        // A new user with no addresses has addresslist stored as "[]".
        assertEquals("[]", prefs.getString("addresslist", null))
    }

    @Test fun emptyFieldsAndWrongPassword() {
        register()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.loginBtn)
        // Each empty field fills its own error text view rather than a toast, so emailError is
        // read first and then passwordError.
        assertEquals("Number Can't be Empty", login.findViewById<TextView>(R.id.emailError).text.toString())
        login.type(R.id.emailEt, "asha@mail.in")
        login.click(R.id.loginBtn)
        assertEquals("Password Can't be Empty", login.findViewById<TextView>(R.id.passwordError).text.toString())
        login.logIn("asha@mail.in", "wrong1")
        waitForToast("Invalid email/phone or password")
        // A null next started activity shows that the failed login opened no screen.
        assertEquals(null, org.robolectric.Shadows.shadowOf(login).nextStartedActivity)
    }
}
