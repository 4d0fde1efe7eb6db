package com.jalnemex.toyopay

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalnemex.toyopay.data.local.room.AppDatabase
import com.jalnemex.toyopay.data.model.RegisterRequest
import com.jalnemex.toyopay.presentation.activity.HomeActivity
import com.jalnemex.toyopay.presentation.activity.LoginActivity
import com.jalnemex.toyopay.serivce.ApiService
import com.jalnemex.toyopay.serivce.RetrofitHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Shared by the tests: the backend stand-in on a free port, and waiting for the app's coroutines. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer
    private val crashes = java.util.Collections.synchronizedList(ArrayList<Throwable>())

    @Before fun startServer() {
        // What the app throws on a background or coroutine thread would end it on a device
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        // Each test has a new Application: forget the database and the view model factory made for the last one
        val db = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (db.get(null) as AppDatabase?)?.close()
        db.set(null, null)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        server = BackendServer(0).start()
        System.setProperty("toyopay.baseUrl", "http://127.0.0.1:${server.port}/")
        System.setProperty("toyopay.smsUrl", "http://127.0.0.1:${server.port}/")
    }

    @After fun stopServer() {
        Thread.setDefaultUncaughtExceptionHandler(null)
        server.stop()
        crashes.firstOrNull()?.let { throw AssertionError("the app crashed", it) }
    }

    /** Restarts the backend on a copy of its seed that [change] edits. */
    fun serveSeed(change: (JsonObject) -> Unit) {
        val seed = JsonParser.parseString(File("stubs/backend-seed.json").readText()).asJsonObject
        change(seed)
        val file = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        server.stop()
        server = BackendServer(0, file).start()
        System.setProperty("toyopay.baseUrl", "http://127.0.0.1:${server.port}/")
    }

    /** Runs the main looper until [done] holds (what background coroutines post arrives there). */
    fun idleUntil(what: String = "condition", done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    fun waitForToast(text: String) = idleUntil("toast '$text'") { ShadowToast.getTextOfLatestToast() == text }

    /** Starts the activity that [from] asked for, checking its class. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        var intent = shadowOf(from).nextStartedActivity
        idleUntil("${cls.simpleName} started") {
            intent = intent ?: shadowOf(from).nextStartedActivity
            intent != null
        }
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun register(name: String = "Asha", email: String = "asha@mail.in", phone: String = "9876543210", password: String = "secret1") =
        runBlocking { RetrofitHelper.getInstance().create(ApiService::class.java).register(RegisterRequest(name, email, phone, password)) }

    /** Types [user] and [password] on the login screen and taps "log in". */
    fun LoginActivity.logIn(user: String, password: String) {
        type(R.id.emailEt, user)
        type(R.id.PassEt, password)
        click(R.id.loginBtn)
    }

    /** Registers a user and logs in through the login screen; returns the home screen it opens. */
    fun loginToHome(): HomeActivity {
        register()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.logIn("asha@mail.in", "secret1")
        return next(login, HomeActivity::class.java)
    }

    val app get() = RuntimeEnvironment.getApplication()

    /** Opens the bag tab of [home] and returns the bag's view. */
    fun openBag(home: HomeActivity): View {
        home.findViewById<BottomNavigationView>(R.id.bottomNavMenu).selectedItemId = R.id.bagMenu
        idleUntil("bag") { home.supportFragmentManager.findFragmentById(R.id.nav_fragment)?.view?.findViewById<View>(R.id.cartRecView) != null }
        return home.supportFragmentManager.findFragmentById(R.id.nav_fragment)!!.requireView()
    }

    /** Waits for [rv]'s row [i], lays [rv] out and returns the row. */
    fun row(rv: RecyclerView, i: Int): View {
        idleUntil("row $i") { (rv.adapter?.itemCount ?: 0) > i }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    fun RecyclerView.textAt(i: Int, id: Int): String = row(this, i).findViewById<TextView>(id).text.toString()
}
