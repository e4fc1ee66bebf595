package lt.zalrovio.autopildyk

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.activities.SplashActivity
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.api.AutoPildykService
import lt.zalrovio.autopildyk.api.requests.LoginRequest
import lt.zalrovio.autopildyk.helpers.SettingsController
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.BackendServer
import java.time.Duration

/**
 * Runs the app under Robolectric against the backend stand-in, which starts once per test JVM and
 * is reset before every test, as are the app's process-wide singletons.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val backend: BackendServer get() = server

    @Before
    fun resetApp() {
        backend.reset()
        backend.offline = false
        SettingsController.preferences = null
        Api.instance.token = null
        Api.instance.userId = null
        Api.instance.finished = null
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Runs the main looper until the condition holds, letting the backend's replies arrive.
     */
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /**
     * Starts the app from its launcher activity, as the device would, and returns the MainActivity
     * the splash screen hands over to. Its controller stays in mainController, to pause and resume it
     * as the platform does around other screens.
     */
    fun startApp(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: android.content.Intent? = null
        waitUntil { next = shadowOf(splash).nextStartedActivity; next != null }
        mainController = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        return mainController.get()
    }

    lateinit var mainController: ActivityController<MainActivity>

    /**
     * Adds a user to the backend, stores the credentials as a login does, and starts the app, which
     * logs in with them.
     */
    fun startLoggedIn(balanceCents: Int = 0): MainActivity {
        userId = backend.addUser(EMAIL, PHONE, PASSWORD, balanceCents)
        val context = RuntimeEnvironment.getApplication()
        SettingsController.save("email", EMAIL, context)
        SettingsController.save("password", PASSWORD, context)
        return startApp().also { waitUntil { Api.instance.loggedIn } }
    }

    var userId = 0

    /**
     * Texts of the snackbars (bottom and top) now in the activity's window.
     */
    fun snackbarTexts(activity: Activity): List<String> {
        fun collect(view: View): List<String> = when {
            view is TextView && view.id == R.id.snackbar_text -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
            else -> emptyList()
        }
        return collect(activity.window.decorView)
    }

    fun waitForSnackbar(activity: Activity, text: String) = waitUntil { text in snackbarTexts(activity) }

    /**
     * The backend as another phone sees it, through the app's own service interface.
     */
    val service: AutoPildykService
        get() = Retrofit.Builder().baseUrl(backend.baseUrl).addConverterFactory(GsonConverterFactory.create()).build()
            .create(AutoPildykService::class.java)

    /**
     * Logs in to the backend as another phone would and returns that session's token.
     */
    fun otherPhoneLogin(email: String, password: String): String =
        service.login(LoginRequest(email, "", password)).execute().body()!!.data!!.token

    /** A finger's tap: down, then up, at (x, y) in the view's own coordinates. */
    fun tap(view: View, x: Float, y: Float) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    /** Lets this much real time pass, for replies that nothing on screen waits for. */
    fun waitRealTime(ms: Long) {
        val until = System.currentTimeMillis() + ms
        waitUntil { System.currentTimeMillis() > until }
    }

    /**
     * The user opens the city list over the screen shown, at once: replies already asked for
     * arrive after that screen has gone.
     */
    fun leaveAtOnce(main: MainActivity) {
        main.showNavFilterCity()
        main.supportFragmentManager.executePendingTransactions()
    }

    fun stationList(activity: Activity): RecyclerView = activity.findViewById(R.id.stopsRecyclerView)

    companion object {
        const val EMAIL = "jonas@pastas.lt"
        const val PHONE = "+37061234567"
        const val PASSWORD = "slaptas1"

        private val server: BackendServer by lazy {
            BackendServer.start().also { System.setProperty("autopildyk.api.url", it.baseUrl) }
        }
    }
}
