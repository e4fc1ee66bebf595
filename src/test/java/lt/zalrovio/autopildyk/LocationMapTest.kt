/*
 * Drives the whole app through user-level steps on the station list, its search and filter, the
 * city list, the map, station details, the dialog shown on arriving at a station and the
 * add-station form, then checks what the screen shows and what the backend stored. Each test
 * starts the app through AppTest and waits on the main looper for the backend's replies. The
 * device position comes from the shadowed LocationManager: deviceAt sets the last known fix the
 * app reads when it asks, and moveTo pushes a fix to the registered listeners. Every fix comes
 * from fix, which stamps it one minute after the previous one. Geocoder calls go to
 * KnownAddressGeocoder, installed by @Config for every test in the class.
 */
package lt.zalrovio.autopildyk

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.places.ui.PlacePicker
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.navigation.NavigationView
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.fragments.AddNewStationFragment
import lt.zalrovio.autopildyk.fragments.HelloStationDialogFragment
import lt.zalrovio.autopildyk.fragments.TextFragment
import lt.zalrovio.autopildyk.helpers.FilterController
import lt.zalrovio.autopildyk.helpers.SettingsController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.awt.image.BufferedImage
import java.util.Base64
import java.util.Locale
import javax.imageio.ImageIO

/**
 * Search, filter, city, map, station details, hello-station popup and add station, with the
 * device location set through Robolectric's LocationManager.
 */
@Config(shadows = [LocationMapTest.KnownAddressGeocoder::class])
class LocationMapTest : AppTest() {

    /**
     * Two words are typed, each without the diacritics of the text it matches: one matches the
     * description of the Ozo street station (INFO_3), the other matches the Kaunas address. So
     * matching covers both the description and the address, ignores diacritics, and needs only one
     * word to hit.
     */
    @Test
    fun searchNarrowsListToStationsMatchingAnyTypedWord() {
        val main = startApp()
        // Six is the full list at start; tests here wait for that count before they touch the
        // list.
        waitUntil { stationList(main).adapter!!.itemCount == 6 }
        main.findViewById<View>(R.id.toolbarSearchHolder).performClick()
        main.findViewById<EditText>(R.id.searchEditText).setText("ikrovimo laisves")
        waitUntil { stationList(main).adapter!!.itemCount == 2 }
        assertEquals(setOf("Ozo g. 18, Vilnius", "Laisvės al. 60, Kaunas"), addresses(main))
        // A second click on the search holder closes the search, and the full list is back at once
        // with no wait.
        main.findViewById<View>(R.id.toolbarSearchHolder).performClick()
        assertEquals(6, stationList(main).adapter!!.itemCount)
    }

    @Test
    fun filterHidesStationsThatDoNotMatchAndCheckAllRestores() {
        val main = startApp()
        waitUntil { stationList(main).adapter!!.itemCount == 6 }
        main.findViewById<View>(R.id.toolbarFilterHolder).performClick()
        waitUntil { main.findViewById<View>(R.id.filterOptionsRecyclerView) != null }
        val options = main.findViewById<RecyclerView>(R.id.filterOptionsRecyclerView)
        // Switch rows follow the order of FilterController.Type, so the DC switch is found by its
        // ordinal, while positions 1 and 2 are fixed to the busy and broken rows.
        switchAt(options, FilterController.Type.DCChargersOnly.ordinal).performClick()
        main.findViewById<View>(R.id.stateTextView).performClick()
        switchAt(options, 1).performClick() // busy (and charging)
        switchAt(options, 2).performClick() // broken
        main.findViewById<View>(R.id.filterFragmentCloseButton).performClick()
        // A DC first outlet and a free outlet; the DC station in Kaunas has only busy/broken ones.
        waitUntil { stationList(main).adapter!!.itemCount == 3 }
        assertEquals(setOf("Gedimino pr. 9, Vilnius", "Ozo g. 18, Vilnius", "Taikos pr. 61, Klaipėda"), addresses(main))

        main.findViewById<View>(R.id.toolbarFilterHolder).performClick()
        waitUntil { main.findViewById<View>(R.id.filterFragmentCheckAllButton) != null }
        // Check all leaves the DC-only switch unchecked even though it was on, and the list grows
        // back to six only after the sheet is closed.
        main.findViewById<View>(R.id.filterFragmentCheckAllButton).performClick()
        val dcSwitch = switchAt(main.findViewById(R.id.filterOptionsRecyclerView), FilterController.Type.DCChargersOnly.ordinal)
        assertFalse(dcSwitch.isChecked)
        main.findViewById<View>(R.id.filterFragmentCloseButton).performClick()
        waitUntil { stationList(main).adapter!!.itemCount == 6 }
    }

    @Test
    fun cityListStartsNearestAndPickingOneNarrowsTheList() {
        // With the device in Kaunas, the city list sorts nearest first, so Kaunas is row 0. The
        // three cities are the ones in the station addresses.
        deviceAt(KAUNAS)
        val main = startApp()
        waitUntil { stationList(main).adapter!!.itemCount == 6 }
        select(main, R.id.navFilterCity)
        waitUntil { main.findViewById<RecyclerView>(R.id.citiesRecyclerView)?.adapter?.itemCount == 3 }
        val first = rowAt(main.findViewById(R.id.citiesRecyclerView), 0)
        assertEquals("Kaunas", first.findViewById<TextView>(R.id.cityTitleTextView).text.toString())
        assertEquals("stotelių 2", first.findViewById<TextView>(R.id.cityStopCounterTextView).text.toString())
        first.performClick()
        // The test waits for the list to be visible again as well as narrowed, because the city
        // list covers it until a city is picked.
        waitUntil { stationList(main).isShown && stationList(main).adapter!!.itemCount == 2 }
        assertEquals(setOf("Laisvės al. 60, Kaunas", "Karaliaus Mindaugo pr. 49, Kaunas"), addresses(main))
    }

    @Test
    fun mapHasAMarkerPerNearbyStationAndATapOpensThatStation() {
        val main = startApp()
        waitUntil { stationList(main).adapter!!.itemCount == 6 }
        // The Vilnius stations, around the default location the map centres on.
        for ((at, info) in listOf(GEDIMINO to INFO_1, KONSTITUCIJOS to INFO_2, OZO to INFO_3)) {
            main.findViewById<View>(R.id.toolbarMapHolder).performClick()
            waitUntil { main.findViewById<View>(R.id.stopsMapView) != null }
            val mapView = main.findViewById<MapView>(R.id.stopsMapView)
            var map: GoogleMap? = null
            mapView.getMapAsync { map = it }
            // The projection maps only onto a laid-out view, so the test waits until the map is
            // ready and the view has a non-zero width.
            waitUntil { map != null && mapView.width > 0 }
            // This turns the station's LatLng into pixel coordinates inside the MapView, the form
            // tap expects, so the tap lands on that station's marker.
            val point = map!!.projection.toScreenLocation(at)
            tap(mapView, point.x.toFloat(), point.y.toFloat())
            // The details screen shows the station's info text here, so INFO_n tells which marker
            // was hit.
            waitUntil { main.findViewById<TextView>(R.id.stationNameTextView)?.text?.toString() == info }
            main.onBackPressed()
            waitUntil { main.findViewById<View>(R.id.stationNameTextView) == null }
        }
    }

    @Test
    fun stationDetailsShowDistanceOutletsNavigateAndAbout() {
        deviceAt(LatLng(OZO.latitude - 0.009, OZO.longitude)) // 1 km south of the station
        val main = startApp()
        waitUntil { stationList(main).adapter!!.itemCount == 6 }
        val list = stationList(main)
        // Glide shows the logos the backend serves on the rows on screen.
        waitUntil { list.childCount > 0 && (0 until list.childCount).all { image(list.getChildAt(it), R.id.outletProviderLogoImageView) != null } }
        (0 until 6).map { rowAt(list, it) }
            .first { it.findViewById<TextView>(R.id.outletAddressTextView).text.toString() == "Ozo g. 18, Vilnius" }
            .performClick()
        waitUntil { main.findViewById<TextView>(R.id.stationNameTextView)?.text?.toString() == INFO_3 }
        // The station's photo replaces the placeholder, and its logo is shown.
        val root = main.window.decorView
        // The photo counts as loaded once its drawable no longer comes from
        // R.drawable.teststation. The logo only has to be non-null.
        waitUntil { image(root, R.id.stopPhotoImageView)?.let { shadowOf(it).createdFromResId != R.drawable.teststation } == true && image(root, R.id.stopProviderLogoImageView) != null }
        // 0.009° of latitude gives 1.0 km. The expected text is formatted with the same default
        // locale, so the decimal separator agrees with the app's.
        assertEquals(String.format("%.1f", 1.0), main.findViewById<TextView>(R.id.distanceToStopTextView).text.toString())
        assertEquals(2, main.findViewById<RecyclerView>(R.id.outletsRecyclerView).adapter!!.itemCount)

        main.findViewById<View>(R.id.stopGoToLocationButton).performClick()
        val maps = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, maps.action)
        // The destination holds the station's own coordinates (OZO), not the device's.
        assertTrue(maps.dataString!!.endsWith("destination=54.7153,25.2787"))

        main.findViewById<View>(R.id.stopAboutImageView).performClick()
        waitUntil { main.supportFragmentManager.fragments.any { it is TextFragment && it.view != null } }
        val text = main.supportFragmentManager.fragments.first { it is TextFragment }.requireView()
        assertTrue(text.findViewById<TextView>(R.id.textTextView).text.startsWith("Stotelės kortelėje matote"))

        // Left before the about text arrives: it opens nowhere.
        main.onBackPressed()
        waitUntil { main.supportFragmentManager.fragments.none { it is TextFragment } }
        main.findViewById<View>(R.id.stopAboutImageView).performClick()
        // The click asks for the about text, and the screen is left at once. The second of real
        // time lets that reply arrive with nothing on screen waiting for it.
        leaveAtOnce(main)
        waitRealTime(1000)
        assertTrue(main.supportFragmentManager.fragments.none { it is TextFragment })
    }

    @Test
    fun helloPopupOncePerStationPerDayAndAcceptOpensDetailsAlsoAfterAnActivityResult() {
        val main = startApp()
        val controller = mainController
        waitUntil { stationList(main).adapter!!.itemCount == 6 }
        // A result from another screen (a cancelled login) must leave the location listener working.
        select(main, R.id.navLogin)
        // The login screen is started for a result. MainActivity then goes through pause, stop and
        // restart, as the platform does while another screen covers it, gets a cancelled result
        // and resumes, before any fix is sent.
        val login = shadowOf(main).nextStartedActivityForResult.intent
        controller.pause().stop().restart()
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null)
        controller.resume()

        // This first move must reach the location listener after that round trip.
        moveTo(near(GEDIMINO))
        waitUntil { hello(main) != null }
        val text = hello(main)!!.dialog!!.findViewById<TextView>(R.id.startStationDescription).text
        assertTrue(text.contains("Gedimino pr. 9, Vilnius"))
        hello(main)!!.dialog!!.findViewById<View>(R.id.cancelChargeTextView).performClick()
        waitUntil { hello(main) == null }

        moveTo(near(KONSTITUCIJOS)) // another station: its own popup
        waitUntil { hello(main) != null }
        hello(main)!!.dialog!!.findViewById<View>(R.id.cancelChargeTextView).performClick()
        waitUntil { hello(main) == null }

        moveTo(near(GEDIMINO)) // shown less than 24 h ago
        // idle() runs everything already queued. A dialog that was going to appear would have been
        // added by then, so assertNull needs no wait.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(hello(main))

        val now = System.currentTimeMillis()
        // This rewrites the stored shown-at times by station id. Station 1 was last shown 25 h
        // ago, so it may show again; station 2 was shown 1 h ago, so it stays hidden. The checks
        // that follow show that ids 1 and 2 go with Gedimino and Konstitucijos.
        SettingsController.save("dates", hashMapOf(1 to now - 25 * HOUR, 2 to now - HOUR), main)
        moveTo(near(KONSTITUCIJOS))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(hello(main))
        moveTo(near(GEDIMINO))
        waitUntil { hello(main) != null }
        // Accepting the dialog opens that station's details, as the INFO_1 wait below shows.
        hello(main)!!.dialog!!.findViewById<View>(R.id.openStationButton).performClick()
        waitUntil { main.findViewById<TextView>(R.id.stationNameTextView)?.text?.toString() == INFO_1 }
    }

    @Test
    fun addStationWithLocationPlacePickerPhotoAndPrivacyBoxIsStored() {
        deviceAt(KAUNAS)
        val main = startLoggedIn()
        select(main, R.id.navActionAddStop)
        // The form takes the geocoder's nearest entry to the device fix. KAUNAS is exactly the
        // Savanorių entry.
        waitUntil { main.findViewById<TextView>(R.id.newStationAddressTextView)?.text?.toString() == "Savanorių pr. 1, Kaunas" }
        assertEquals("Kaunas", main.findViewById<TextView>(R.id.newStationCityTextView).text.toString())

        pickPlace(main, Activity.RESULT_OK, Intent()
            .putExtra(PlacePicker.EXTRA_LATITUDE, GEDIMINO.latitude)
            .putExtra(PlacePicker.EXTRA_LONGITUDE, GEDIMINO.longitude)
            .putExtra(PlacePicker.EXTRA_ADDRESS, "Gedimino pr. 9, Vilnius"))
        // After a pick, the address field shows only the street part that the geocoder entry
        // holds, not the picker's full address line, and the city field shows the locality.
        assertEquals("Gedimino pr.", main.findViewById<TextView>(R.id.newStationAddressTextView).text.toString())
        assertEquals("Vilnius", main.findViewById<TextView>(R.id.newStationCityTextView).text.toString())

        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // An activity is registered for the capture intent so that the intent resolves on the
        // test's package manager.
        shadowOf(main.packageManager).addResolveInfoForIntent(camera, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.camera"; name = "Camera" }
        })
        main.findViewById<View>(R.id.newStationPhotoImageView).performClick()
        val capture = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The camera is given a content Uri under the app's FileProvider authority for the file
        // the fragment keeps in photoFile.
        val output = capture.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("lt.zalrovio.autopildyk.fileprovider", output.authority)
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<AddNewStationFragment>().single()
        // A real 8×8 JPEG is written into that file before the OK result arrives, as a camera
        // would do.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", fragment.photoFile!!)
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null)

        main.findViewById<EditText>(R.id.newStationDescriptionEditText).setText("Dvi jungtys kieme")
        val button = main.findViewById<View>(R.id.addNewStationButton)
        // The submit button stays disabled until the privacy box is ticked, even with a location,
        // photo and description set.
        assertFalse(button.isEnabled)
        main.findViewById<View>(R.id.newStationCheckBox).performClick()
        assertTrue(button.isEnabled)
        button.performClick()
        waitUntil { backend.newStations.size == 1 }
        val stored = backend.newStations[0]
        assertEquals(listOf(GEDIMINO.latitude, GEDIMINO.longitude), listOf(stored.latitude, stored.longitude))
        assertEquals(listOf("Gedimino pr.", "Vilnius", "Dvi jungtys kieme"), listOf(stored.street, stored.city, stored.shortInfo))
        // The image is sent as a data URI. With the prefix removed, the Base64 body must decode to
        // bytes that start with FF D8, the JPEG start-of-image marker.
        val jpeg = Base64.getDecoder().decode(stored.image!!.removePrefix("data:image/jpeg;base64,"))
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), jpeg.take(2))
        waitUntil { snackbarTexts(main).contains("Stotelė sėkmingai pateikta") }

        // Sent without the backend: no success, and the form stays for another try, which sends
        // no photo when none was taken.
        waitUntil { main.findViewById<View>(R.id.addNewStationButton) == null }
        // The form is opened again, and the box must be ticked again on the new form.
        select(main, R.id.navActionAddStop)
        waitUntil { main.findViewById<View>(R.id.addNewStationButton)?.isShown == true }
        main.findViewById<View>(R.id.newStationCheckBox).performClick()
        // This send fails with the backend offline. A second of real time lets the failed reply
        // arrive, and the same button is pressed again, which shows the form was still there.
        backend.offline = true
        main.findViewById<View>(R.id.addNewStationButton).performClick()
        waitRealTime(1000)
        backend.offline = false
        main.findViewById<View>(R.id.addNewStationButton).performClick()
        waitUntil { backend.newStations.size == 2 }
        // The second form took no photo, so the request has no image.
        assertNull(backend.newStations[1].image)
    }

    @Test
    fun withoutPermissionDefaultLocationIsUsedCancelledPickerChoosesNothingAndButtonWaits() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        deviceAt(KAUNAS) // unreadable without the permission
        val main = startLoggedIn()
        select(main, R.id.navActionAddStop)
        // The test steps one task at a time instead of idling, so the button is checked before the
        // location lookup finishes.
        while (main.findViewById<View>(R.id.addNewStationButton) == null) shadowOf(Looper.getMainLooper()).runOneTask()
        val button = main.findViewById<View>(R.id.addNewStationButton)
        val box = main.findViewById<View>(R.id.newStationCheckBox)
        box.performClick()
        assertFalse(button.isEnabled) // privacy box ticked, no location yet

        // Without the permission the app uses a default location, which the geocoder resolves to
        // its Gedimino entry.
        waitUntil { main.findViewById<TextView>(R.id.newStationAddressTextView).text.toString() == "Gedimino pr. 9, Vilnius" }
        box.performClick()
        assertFalse(button.isEnabled) // location, privacy box unticked
        pickPlace(main, Activity.RESULT_CANCELED, null)
        // A cancelled picker keeps the address already shown.
        assertEquals("Gedimino pr. 9, Vilnius", main.findViewById<TextView>(R.id.newStationAddressTextView).text.toString())
        box.performClick()
        assertTrue(button.isEnabled)
        button.performClick()
        waitUntil { backend.newStations.size == 1 }
        // These are neither GEDIMINO's nor KAUNAS's coordinates, so the form sends the fallback
        // point itself rather than the point of the geocoded address.
        assertEquals(listOf(54.687157, 25.279652), listOf(backend.newStations[0].latitude, backend.newStations[0].longitude))
    }

    /**
     * Clicks the map preview and answers the place picker's request with the given result, as if
     * the picker returned. It then idles the looper so the form has applied the result before this
     * returns.
     */
    private fun pickPlace(main: MainActivity, resultCode: Int, data: Intent?) {
        main.findViewById<View>(R.id.newStationLocationMapView).performClick()
        val picker = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.action)
        shadowOf(main).receiveResult(picker, resultCode, data)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Calls the navigation controller's handler directly with the drawer's menu item, without
     * opening the drawer.
     */
    private fun select(main: MainActivity, id: Int) {
        val menu = main.findViewById<NavigationView>(R.id.navView).menu
        main.navigationController.onNavigationItemSelected(menu.findItem(id))
    }

    /**
     * Returns null while the ImageView has no drawable yet.
     */
    private fun image(root: View, id: Int) = root.findViewById<ImageView>(id).drawable

    private fun hello(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<HelloStationDialogFragment>().firstOrNull()

    /**
     * Lays the list out at a fixed 1080×4000 so the requested row is bound.
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
     * then fails the test.
     */
    private fun rowAt(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun switchAt(list: RecyclerView, position: Int): SwitchCompat =
        rowAt(list, position).findViewById(R.id.parameterSwitch)

    /**
     * Returns a set, so row order does not matter to the callers' checks.
     */
    private fun addresses(main: MainActivity): Set<String> {
        val list = stationList(main)
        return (0 until list.adapter!!.itemCount)
            .map { rowAt(list, it).findViewById<TextView>(R.id.outletAddressTextView).text.toString() }.toSet()
    }

    private val locationManager: LocationManager
        get() = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private var fixTime = System.currentTimeMillis()

    /**
     * Each fix has 5 m accuracy, and both of its times come from the one counter, so every new fix
     * is a minute newer than the last.
     */
    private fun fix(at: LatLng) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = at.latitude
        longitude = at.longitude
        accuracy = 5f
        fixTime += 60_000
        time = fixTime
        elapsedRealtimeNanos = fixTime * 1_000_000
    }

    /** The device's last known position, read when the app asks for it. */
    private fun deviceAt(at: LatLng) = shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(at))

    /** The device moves: the new fix goes to the location listeners. */
    private fun moveTo(at: LatLng) = shadowOf(locationManager).simulateLocation(fix(at))

    /** About 6 m north of a point. */
    private fun near(at: LatLng) = LatLng(at.latitude + 0.00005, at.longitude)

    /**
     * The device's geocoding service, which Robolectric's ShadowGeocoder answers only for
     * getFromLocation on an instance the test holds: a street address in Vilnius and one in Kaunas.
     */
    @Implements(Geocoder::class)
    class KnownAddressGeocoder {
        // Returns the entries nearest first, by plain distance in degrees, which is enough to tell
        // the two entries apart.
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            addresses().sortedBy { Math.hypot(it.latitude - latitude, it.longitude - longitude) }.take(maxResults)

        // An entry is found only when the name equals its full first address line.
        @Implementation
        fun getFromLocationName(locationName: String, maxResults: Int): List<Address> =
            addresses().filter { it.getAddressLine(0) == locationName }.take(maxResults)

        private fun addresses() = listOf(
            address("Gedimino pr. 9, Vilnius", "Gedimino pr.", "Vilnius", GEDIMINO),
            address("Savanorių pr. 1, Kaunas", "Savanorių pr.", "Kaunas", KAUNAS)
        )

        // A fresh list is built on each call, so no state is kept between lookups.
        private fun address(line: String, street: String, city: String, at: LatLng) = Address(Locale("lt", "LT")).apply {
            setAddressLine(0, line)
            thoroughfare = street
            locality = city
            latitude = at.latitude
            longitude = at.longitude
        }
    }

    companion object {
        val GEDIMINO = LatLng(54.68645, 25.28095)
        val KONSTITUCIJOS = LatLng(54.69628, 25.27734)
        val OZO = LatLng(54.7153, 25.2787)
        val KAUNAS = LatLng(54.8985, 23.9036)
        const val INFO_1 = "Požeminė aikštelė prie Gedimino prospekto"
        const val INFO_2 = "Prekybos centro aikštelė Šnipiškėse"
        const val INFO_3 = "Greitojo įkrovimo stotelė prie Ozo gatvės"
        /**
         * One hour in milliseconds, for the shown-at times stored under "dates".
         */
        const val HOUR = 3600 * 1000L
    }
}
