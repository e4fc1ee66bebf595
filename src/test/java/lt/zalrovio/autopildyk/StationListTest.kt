/*
 * Robolectric tests of the station list, run on AppTest's fake backend: one simulates a device
 * location and checks the rows' distance order, then changes an outlet on the backend and checks
 * that a pull refreshes it; the other starts offline, retries from the error dialog, and then
 * reads the list back from Room. rowTexts lays the list out tall enough to bind every row, and
 * pullToRefresh fires the refresh as a user's pull would.
 */
package lt.zalrovio.autopildyk

import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.room.Room
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.api.AutoPildykDatabase
import lt.zalrovio.autopildyk.api.requests.ChargeStartRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StationListTest : AppTest() {

    private fun rowTexts(main: MainActivity, id: Int): List<String> {
        val list = stationList(main)
        // At 20000 px high every row is laid out; a row left off screen has no view holder, so the
        // `!!` below would throw.
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString()
        }
    }

    private fun pullToRefresh(main: MainActivity) {
        val layout = main.findViewById<SwipeRefreshLayout>(R.id.stopsSwipeRefreshLayout)
        layout.isRefreshing = true
        // Setting isRefreshing does not call the listener, so the private mListener field is read
        // by reflection and invoked; renaming that field inside SwipeRefreshLayout breaks this
        // helper.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun stationsSortedByDistanceFromDeviceAndRefreshedOnPull() {
        val klaipeda = Location("gps").apply { latitude = 55.7033; longitude = 21.1443; time = System.currentTimeMillis() }
        val locationManager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        shadowOf(locationManager).simulateLocation(klaipeda)
        val main = startApp()
        waitUntil { stationList(main).adapter!!.itemCount == 6 }
        val cities = rowTexts(main, R.id.outletAddressTextView).map { it.substringAfter(", ") }
        // Rows read "street, city", so "Ozo g. 18, Vilnius" gives "Vilnius"; from Klaipėda, Kaunas
        // is nearer than Vilnius.
        assertEquals(listOf("Klaipėda", "Kaunas", "Kaunas", "Vilnius", "Vilnius", "Vilnius"), cities)

        // Another driver takes the only free outlet of Ozo g. 18; a pull shows it busy.
        backend.addUser("kitas@pastas.lt", "+37060000000", "slaptas2", 1000)
        // The charge is started straight through the service with another user's login, so the app
        // learns of it only by reloading.
        service.chargeStart(otherPhoneLogin("kitas@pastas.lt", "slaptas2"), ChargeStartRequest(301)).execute()
        pullToRefresh(main)
        waitUntil {
            // The index is looked up on every try, since a reload may reorder the rows.
            val ozo = rowTexts(main, R.id.outletAddressTextView).indexOf("Ozo g. 18, Vilnius")
            ozo >= 0 && rowTexts(main, R.id.listItemAvailableTextView)[ozo] == "Busy"
        }
    }

    @Test
    fun offlineFirstLaunchAsksToRetryThenCachedStationsAreShown() {
        backend.offline = true
        val main = startApp()
        // The failed load shows its dialog asynchronously, hence the wait.
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("interneto ryšys"))

        backend.offline = false
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { stationList(main).adapter!!.itemCount == 6 }

        // The list from the backend is now in Room; without the backend it comes from there,
        // outlets included.
        Thread.sleep(500)
        backend.offline = true
        // Clears the earlier dialog, so the null check below only sees a dialog raised by this
        // refresh.
        ShadowDialog.reset()
        pullToRefresh(main)
        waitUntil { !main.findViewById<SwipeRefreshLayout>(R.id.stopsSwipeRefreshLayout).isRefreshing }
        assertEquals(6, stationList(main).adapter!!.itemCount)
        assertEquals(null, ShadowDialog.getLatestDialog())
        // A non-empty outlet holder on a cached row shows outlets were stored with the stations.
        val outletIcons = stationList(main).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.widget.LinearLayout>(R.id.outletsHolderLinearLayout)
        assertTrue(outletIcons.childCount > 0)

        // A station stored again replaces its row.
        val database = Room.databaseBuilder(main, AutoPildykDatabase::class.java, "autopildyk.db").allowMainThreadQueries().build()
        val stored = database.stationDao().getAll().first()
        database.stationDao().insertAll(stored.apply { name = "Pakeista" })
        // single throws on two rows with this id, so a duplicate insert would also fail here.
        assertEquals("Pakeista", database.stationDao().getAll().single { it.id == stored.id }.name)
        database.close()
    }
}
