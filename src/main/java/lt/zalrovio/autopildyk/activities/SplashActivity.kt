/*
 * Shows a splash layout, sets up shared helpers, then moves on to the main screen. After a resume
 * it reads the stored email, phone and password. If neither email nor phone is stored, it
 * schedules the main screen at once. Otherwise it calls login first, and both callbacks schedule
 * the same switch. The switch is posted half a second later through the handler.
 */
package lt.zalrovio.autopildyk.activities

import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.api.AutopildykDatabaseController
import lt.zalrovio.autopildyk.helpers.FilterController
import lt.zalrovio.autopildyk.helpers.LocationManager
import lt.zalrovio.autopildyk.helpers.SettingsController
import lt.zalrovio.autopildyk.helpers.SnackBar

class SplashActivity : AppCompatActivity() {

    /**
     * With no looper given, the handler binds to the main thread that creates the activity, so its
     * posted work runs there.
     */
    val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        initializeSingletons()
    }

    /**
     * This runs in onCreate, so these helpers are set up before any resume work starts.
     */
    private fun initializeSingletons() {
        LocationManager.initialize(this)
        AutopildykDatabaseController.initialize(this)
        FilterController.initialize(this)
        SnackBar.getInstance().initialise(findViewById<ConstraintLayout>(R.id.splashRootView))
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * A splash screen that is gone opens no main screen.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * This runs after every resume, not just the first.
     */
    override fun onPostResume() {
        super.onPostResume()
        val email = SettingsController.load("email", null, this)
        val phone = SettingsController.load("phone", null, this)
        val password = SettingsController.load("password", null, this)
        if (email == null && phone == null) {
            return openMainActivity()
        }
        val api = Api.getInstance()
        // A null email or phone is passed unchanged, and a missing password is sent as an empty
        // string.
        api.login(
            email,
            phone,
            password ?: "",
            {
                openMainActivity()
            },
            {
                openMainActivity()
            },
            false
        )
    }

    private fun openMainActivity() {
        handler.postDelayed(
            {
                runOnUiThread {
                    startActivity(MainActivity.newInstance(this))
                    // Finishing removes the splash, so Back from the main screen does not return
                    // here.
                    finish()
                }
            },
            500L
        )
    }
}
