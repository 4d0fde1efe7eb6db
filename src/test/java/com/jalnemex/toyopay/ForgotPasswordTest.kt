/*
 * Walks the forgotten-password dialog on LoginActivity against the shared server, whose sentSms
 * list is checked. requestCode opens the dialog and submits a mobile number. awaitCodeDialog then
 * waits for the code field, checks that exactly one SMS went to 9876543210 and takes the code from
 * it, so it only works after an accepted request. The second test reuses one dialog across a wrong
 * code, a failed login with the password that was never set, and a correct code sent after the
 * server stops.
 */
package com.jalnemex.toyopay

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.jalnemex.toyopay.presentation.activity.HomeActivity
import com.jalnemex.toyopay.presentation.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Resetting a forgotten password with a code sent by SMS. */
class ForgotPasswordTest : AppTest() {
    private fun Dialog.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun requestCode(login: LoginActivity, number: String): Dialog {
        login.click(R.id.forgottenPassTv)
        // The dialog opened by the link is read back as Robolectric's latest dialog; its mobile
        // field shows it is on the number step.
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog.findViewById(R.id.mobile_et))
        dialog.type(R.id.mobile_et, number)
        dialog.findViewById<View>(R.id.imglogin).performClick()
        return dialog
    }

    private fun awaitCodeDialog(dialog: Dialog): String {
        idleUntil("code dialog") { dialog.isShowing && dialog.findViewById<View>(R.id.edit_OTP) != null }
        // single() fails unless exactly one message was sent, so a second request in the same test
        // would break this helper.
        val (number, message) = server.sentSms.single()
        assertEquals("9876543210", number)
        assertTrue(message, Regex("Your OTP for Login is \\d{4}").matches(message))
        // The code is the message's last word: for "Your OTP for Login is 4821" this returns
        // "4821".
        return message.substringAfterLast(' ')
    }

    @Test fun resetPasswordWithSmsCodeThenLogIn() {
        register()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val dialog = requestCode(login, "9876543210")
        val code = awaitCodeDialog(dialog)
        dialog.type(R.id.edit_OTP, code)
        dialog.type(R.id.forget_password_et, "newpass9")
        dialog.findViewById<View>(R.id.imglogin).performClick()
        waitForToast("Password Changed Successfully")
        assertFalse(dialog.isShowing)

        login.logIn("9876543210", "newpass9")
        next(login, HomeActivity::class.java)
    }

    @Test fun wrongCodeRefusedNumberAndNoServer() {
        register()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // "12345" is refused before any SMS is sent, and the same dialog stays on its number step,
        // which the mobile field confirms.
        val refused = requestCode(login, "12345")
        waitForToast("Please Enter Valid Mobile Number or try again later")
        assertTrue(server.sentSms.isEmpty())
        assertNotNull(refused.findViewById(R.id.mobile_et))
        refused.findViewById<View>(R.id.imgclose).performClick()

        val dialog = requestCode(login, "9876543210")
        val code = awaitCodeDialog(dialog)
        // The real code is kept in code for the last step, while "0000" is typed here as the wrong
        // one.
        dialog.type(R.id.edit_OTP, "0000")
        dialog.type(R.id.forget_password_et, "newpass9")
        dialog.findViewById<View>(R.id.imglogin).performClick()
        waitForToast("Invalid OTP")
        assertTrue(dialog.isShowing)

        // The password was never changed, so logging in with it fails and no activity is started.
        login.logIn("9876543210", "newpass9")
        waitForToast("Invalid email/phone or password")
        assertEquals(null, shadowOf(login).nextStartedActivity)

        // With the server stopped, submitting the correct code is only required to leave the
        // latest dialog closed.
        server.stop()
        dialog.type(R.id.edit_OTP, code)
        dialog.findViewById<View>(R.id.imglogin).performClick()
        idleUntil("loading closed") { !ShadowDialog.getLatestDialog().isShowing }
    }
}
