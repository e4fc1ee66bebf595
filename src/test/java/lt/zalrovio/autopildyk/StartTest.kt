package lt.zalrovio.autopildyk

import android.view.View
import android.widget.TextView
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
    }

    @Test
    fun storedCredentialsLogInBeforeMainOpens() {
        val main = startLoggedIn()
        val menu = main.findViewById<NavigationView>(R.id.navView).menu
        assertEquals("Atsijungti", menu.findItem(R.id.navLogin).title.toString())
        assertTrue(menu.findItem(R.id.navSettings).isVisible)
    }
}
