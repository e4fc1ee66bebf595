package lt.zalrovio.autopildyk

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.budiyev.android.circularprogressbar.CircularProgressBar
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.api.models.Charging
import lt.zalrovio.autopildyk.api.requests.ChargeStartRequest
import lt.zalrovio.autopildyk.api.requests.ChargeStopRequest
import lt.zalrovio.autopildyk.fragments.BalanceMainFragment
import lt.zalrovio.autopildyk.fragments.ChargingFragment
import lt.zalrovio.autopildyk.fragments.ChargingSummaryFragment
import lt.zalrovio.autopildyk.fragments.ReservationFragment
import lt.zalrovio.autopildyk.fragments.ReservationTypeSelectionFragment
import lt.zalrovio.autopildyk.fragments.StartChargeOutletFragment
import lt.zalrovio.autopildyk.fragments.StopsFragment
import lt.zalrovio.autopildyk.fragments.chargeCancelFragment.ChargeCancelFragment
import lt.zalrovio.autopildyk.fragments.chargeStartFragment.StopDetailsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Reservation, charging and the current status in the drawer, against the backend stand-in. The
 * screens re-poll on a real-time timer (20 s), so a poll is awaited with a long waitUntil, or
 * brought on by resuming the activity as the system would.
 */
class ReservationChargingTest : AppTest() {

    private var started: MainActivity? = null

    /** Lets replies in flight land, then stops the screens' timers so none outlives the test. */
    @After
    fun stopTimers() {
        started?.let {
            idle(500)
            mainController.pause()
            it.stopUpdatingReservationOrCharging()
        }
    }

    private fun start(balanceCents: Int) = startLoggedIn(balanceCents).also { started = it }

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        waitUntil { System.currentTimeMillis() > end }
    }

    /**
     * Runs a user action that closes a screen from the main looper's queue, after the ticks its
     * timer posted before, as a real input event would.
     */
    private fun act(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun laidOut(list: RecyclerView) = list.apply { measure(0, 0); layout(0, 0, 1080, 5000) }

    private fun <T : Fragment> shown(fm: androidx.fragment.app.FragmentManager, type: Class<T>): T? =
        fm.fragments.filterIsInstance(type).firstOrNull { it.view != null }

    private inline fun <reified T : Fragment> await(main: MainActivity, timeoutMs: Long = 10000): T {
        var found: T? = null
        waitUntil(timeoutMs) { found = shown(main.supportFragmentManager, T::class.java); found != null }
        return found!!
    }

    private inline fun <reified T : Fragment> awaitChild(parent: Fragment): T {
        var found: T? = null
        waitUntil { found = shown(parent.childFragmentManager, T::class.java); found != null }
        return found!!
    }

    private fun text(fragment: Fragment, id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()

    private fun click(fragment: Fragment, id: Int) = fragment.requireView().findViewById<View>(id).performClick()

    /** Taps the station on [street] in the list. */
    private fun openStation(main: MainActivity, street: String): StopDetailsFragment {
        waitUntil { stationList(main).adapter?.itemCount == 6 }
        val list = laidOut(stationList(main))
        (0 until 6).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.outletAddressTextView).text.contains(street) }.performClick()
        return await(main)
    }

    /** Presses the button of the outlet in row [row] of the outlet list inside [fragment]. */
    private fun pressOutlet(fragment: Fragment, row: Int) =
        laidOut(fragment.requireView().findViewById(R.id.outletsRecyclerView))
            .findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.button).performClick()

    private fun reserve(main: MainActivity, street: String, row: Int, typeId: Int) {
        val details = openStation(main, street)
        click(details, R.id.stopStartReservationButton)
        pressOutlet(details, row)
        click(awaitChild<ReservationTypeSelectionFragment>(details), typeId)
    }

    private fun charge(main: MainActivity, street: String, row: Int): StopDetailsFragment {
        val details = shown(main.supportFragmentManager, StopDetailsFragment::class.java) ?: openStation(main, street)
        click(details, R.id.stopStartChargeButton)
        pressOutlet(awaitChild<StartChargeOutletFragment>(details), row)
        return details
    }

    /** The charging screen once its first reply from the backend is shown. */
    private fun chargingScreen(main: MainActivity): ChargingFragment =
        await<ChargingFragment>(main).also { f -> waitUntil { text(f, R.id.pricePerMinuteTextView).isNotEmpty() } }

    /** The system pausing and resuming the activity, as when the user comes back to the app. */
    @Test
    fun reservationCountsCancelsShowsThePaidPriceAndTheRingStartsCharging() {
        val main = start(1000)
        backend.freezeClock()
        reserve(main, "Gedimino", 0, R.id.freeReservationTextView)
        val free = await<ReservationFragment>(main)
        assertTrue(text(free, R.id.chargeDescription).contains("101"))
        waitUntil { text(free, R.id.reservationTimeTextView).matches(Regex("00:0[1-9]")) }
        // A refresh that comes back while the app is paused starts no count; resuming does.
        mainController.pause().resume().pause()
        val pausedAt = text(free, R.id.reservationTimeTextView)
        waitRealTime(2500)
        assertEquals(pausedAt, text(free, R.id.reservationTimeTextView))
        mainController.resume()
        waitUntil { text(free, R.id.reservationTimeTextView) != pausedAt }

        main.findViewById<View>(R.id.idCancelReservation).performClick()
        waitUntil { free.view == null && shown(main.supportFragmentManager, StopsFragment::class.java)?.isHidden == false }

        // The outlet is free again, so a paid reservation of it starts.
        reserve(main, "Gedimino", 0, R.id.paidReservationTextView)
        val paid = await<ReservationFragment>(main)
        assertEquals(main.getString(R.string.pain_rezervation_warning), text(paid, R.id.reservationWarningTextView))
        backend.advanceClock(10 * 60 + 30)
        mainController.pause().resume()
        waitUntil { text(paid, R.id.totalPriceTextView).contains("0.05") }

        val ring = paid.requireView().findViewById<CircularProgressBar>(R.id.progressBar)
        val down = SystemClock.uptimeMillis()
        ring.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        waitUntil { paid.task == null }
        assertEquals(100f, ring.progress)
        ring.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5f, 5f, 0))
        val charging = chargingScreen(main)
        assertEquals("0.35 EUR / kWh", text(charging, R.id.pricePerMinuteTextView))
        // The paid reservation ended when charging started: one started minute past the free time.
        assertEquals(995, backend.balanceOf(userId))
    }

    @Test
    fun chargingUpdatesStopsAndShowsTheSummary() {
        val main = start(1000)
        backend.freezeClock()
        charge(main, "Gedimino", 2)
        val charging = chargingScreen(main)
        assertEquals("0,05 EUR/min., pirmos 10 min. nemokamai", text(charging, R.id.pricePerMinuteTextView))
        assertEquals("Free charge: 10 min", text(charging, R.id.freeChargeLeft))
        assertEquals("0.00 EUR", text(charging, R.id.totalPriceTextView))

        backend.advanceClock(15 * 60)
        // The screen polls again 20 s after its last reply: 5 minutes past the free 10 at 0.05/min.
        waitUntil(45000) { text(charging, R.id.totalPriceTextView) == "0.25 EUR" }

        click(charging, R.id.stopChargeButton)
        click(awaitChild<ChargeCancelFragment>(charging), R.id.cancelYesTextView)
        val summary = awaitChild<ChargingSummaryFragment>(charging)
        assertEquals("0.25 EUR", text(summary, R.id.totalPriceTextView))
        assertEquals("15:00 min.", text(summary, R.id.timePaidTextView))
        assertEquals(975, backend.balanceOf(userId))

        act { click(summary, R.id.changeSettingsTextView) }
        waitUntil { charging.view == null && shown(main.supportFragmentManager, StopsFragment::class.java)?.isHidden == false }
        // The screen's charge, even without a tariff, survives the parcel its saved state goes in.
        val saved = Bundle(charging.requireArguments()).apply {
            getParcelable<Charging>("charging")!!.tariff = null
            putString("after", "kept")
        }
        val parcel = Parcel.obtain().apply { writeBundle(saved); setDataPosition(0) }
        val restored = parcel.readBundle(Charging::class.java.classLoader)!!
        assertEquals(saved.getParcelable<Charging>("charging")!!.id, restored.getParcelable<Charging>("charging")!!.id)
        assertEquals("kept", restored.getString("after"))
    }

    @Test
    fun drawerShowsTheRunningChargeOpensItAndResumeReopensIt() {
        val main = start(1000)
        charge(main, "Gedimino", 0)
        chargingScreen(main)
        act { main.onBackPressed() }
        val header = main.navigationController.navigationChargeTextView
        waitUntil { header.text.startsWith("Vyksta įkrovimas: ") && header.text.endsWith(" kWh") }
        assertEquals(View.VISIBLE, header.visibility)

        header.performClick()
        chargingScreen(main)
        act { main.onBackPressed() }
        waitUntil { shown(main.supportFragmentManager, ChargingFragment::class.java) == null }

        mainController.pause().resume()
        assertEquals("0.35 EUR / kWh", text(chargingScreen(main), R.id.pricePerMinuteTextView))
    }

    @Test
    fun chargeStartOnBusyOutletStopsTheSpinnerAndNoBalanceOpensTheBalanceScreen() {
        val main = start(0)
        val details = openStation(main, "Gedimino")
        // Another driver takes outlet 101 after the list was loaded.
        backend.addUser("petras@pastas.lt", "+37061111111", "kitas123", 1000)
        service.chargeStart(otherPhoneLogin("petras@pastas.lt", "kitas123"), ChargeStartRequest(101)).execute()

        charge(main, "Gedimino", 0)
        val spinner = details.requireView().findViewById<View>(R.id.startProgressBar)
        assertEquals(View.VISIBLE, spinner.visibility)
        waitUntil { spinner.visibility == View.GONE }
        assertTrue(snackbarTexts(main).contains("Jungtis užimta"))
        assertNull(shown(main.supportFragmentManager, ChargingFragment::class.java))

        charge(main, "Gedimino", 1)
        await<BalanceMainFragment>(main)
        assertNull(shown(main.supportFragmentManager, ChargingFragment::class.java))
    }

    @Test
    fun stopErrorStopsTheSpinner() {
        val main = start(1000)
        charge(main, "Gedimino", 0)
        val charging = chargingScreen(main)
        // The same driver stops the charge (the first job after reset, id 1) from another phone.
        service.chargeStop(otherPhoneLogin(EMAIL, PASSWORD), ChargeStopRequest(1)).execute()

        click(charging, R.id.stopChargeButton)
        val confirm = awaitChild<ChargeCancelFragment>(charging)
        click(confirm, R.id.cancelYesTextView)
        val spinner = confirm.requireView().findViewById<View>(R.id.stopProgressBar)
        waitUntil { spinner.visibility == View.GONE }
        assertTrue(snackbarTexts(main).contains("Įkrovimas jau baigtas"))
        assertNull(shown(charging.childFragmentManager, ChargingSummaryFragment::class.java))
    }

    @Test
    fun reservationFinishedByTheBackendClosesTheScreenAndClearsTheDrawer() {
        val main = start(0)
        backend.freezeClock()
        reserve(main, "Gedimino", 0, R.id.freeReservationTextView)
        val reservation = await<ReservationFragment>(main)
        val header = main.navigationController.navigationChargeTextView
        waitUntil { header.text.startsWith("Vyksta rezervacija: ") }

        backend.advanceClock(10 * 60 + 1)
        // The next poll, at most 20 s away, learns that the free reservation has expired.
        waitUntil(45000) { reservation.view == null }
        assertNull(main.navigationController.currentReservation)
        assertEquals("", header.text.toString())
        assertTrue(shown(main.supportFragmentManager, StopsFragment::class.java)?.isHidden == false)
    }
}
