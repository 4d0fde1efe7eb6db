/*
 * Reads the launcher activity from the package manager's launch intent, checks that it is
 * LoginActivity and starts it with that intent. The email and password fields must exist. The
 * screen's visible texts are then printed under its title by a recursive walk of the view tree.
 */
package com.jalnemex.toyopay

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.jalnemex.toyopay.presentation.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric

/** The start: the manifest's launcher opens the login screen. Also the README's start command, which prints the screen. */
class StartTest : AppTest() {
    @Test fun launcherShowsLoginScreen() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        assertEquals(LoginActivity::class.java, cls)
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        for (id in listOf(R.id.emailEt, R.id.PassEt)) assertNotNull(activity.findViewById<EditText>(id))
        println("${activity.title} shows:")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        // A hidden view stops the walk for its whole subtree, so texts inside it are not printed.
        if (view.visibility != View.VISIBLE) return
        // An empty text view prints its hint in brackets, as "[Password]" for a field with that
        // hint, or "[]" when it has none.
        if (view is TextView) println("  " + (view.text.ifEmpty { "[${view.hint ?: ""}]" }))
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
