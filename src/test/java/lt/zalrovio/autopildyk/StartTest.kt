package lt.zalrovio.autopildyk

import android.view.View
import android.widget.TextView
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.helpers.SettingsController
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun splashHandsOverToMainWithToolbarAndStations() {
        val main = startApp()
        waitUntil { stationList(main).adapter!!.itemCount == 6 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.toolbarSearchHolder).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.toolbarMapHolder).visibility)
        val list = stationList(main)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(first.findViewById<TextView>(R.id.outletAddressTextView).text.contains("Vilnius"))
        // Rebuilt by the system, as when the phone is turned, the app keeps its stop list in use.
        mainController.recreate()
        assertTrue(mainController.get().stopsFragment.isAdded)
    }

    @Test
    fun storedCredentialsLogInBeforeMainOpens() {
        val main = startLoggedIn()
        val menu = main.findViewById<NavigationView>(R.id.navView).menu
        assertEquals("Atsijungti", menu.findItem(R.id.navLogin).title.toString())
        assertTrue(menu.findItem(R.id.navSettings).isVisible)
        // The session ends and the password was changed elsewhere: the quiet login again fails,
        // and the next refused request logs the user out.
        backend.reset()
        backend.addUser(EMAIL, PHONE, "kitas123")
        waitUntil {
            Api.instance.getBalance { }
            SettingsController.load("password", null, main) == null
        }
        assertEquals("Prisijungti", menu.findItem(R.id.navLogin).title.toString())
    }
}
