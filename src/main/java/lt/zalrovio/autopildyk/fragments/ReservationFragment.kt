/*
 * Shows an active reservation: a description with the outlet number and address in bold, a warning
 * chosen by whether the reservation is free, and a running timer. The timer is a JobSheduler
 * created in startTime. Its ticks redraw either a plain mm:ss clock or the paid layout with prices
 * and a countdown. Its update request calls updateData, whose reply replaces the reservation and
 * then either restarts the timer or leaves the screen when the reservation is finished. onPause
 * cancels the timer, so it runs again only after onResume's fetch replies. Holding the circular
 * progress bar until its fill animation ends, then releasing it, asks the Api to start charging
 * and opens ChargingFragment.
 */
package lt.zalrovio.autopildyk.fragments

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.api.models.AppSettings
import lt.zalrovio.autopildyk.api.models.Charging
import lt.zalrovio.autopildyk.api.models.Reservation
import lt.zalrovio.autopildyk.api.models.Station
import lt.zalrovio.autopildyk.helpers.JobSheduler
import lt.zalrovio.autopildyk.helpers.ProgressBarAnimation
import lt.zalrovio.autopildyk.helpers.ToolbarOption
import lt.zalrovio.autopildyk.helpers.format

class ReservationFragment : BasicFragment() {
    /**
     * Read from the arguments in onCreate and replaced by each updateData reply; the timer and the
     * paid texts read it on every tick.
     */
    private var reservation: Reservation? = null
    /**
     * Optional; when null, the address is taken from the reservation instead.
     */
    private var station: Station? = null
    /**
     * The single current timer; startTime cancels the previous one before creating another, and
     * onPause and onDestroyView cancel it.
     */
    private var jobSheduler: JobSheduler? = null
    // Seconds to add when the reservation start lies in the future
    private var additionTime: Long = 0
    /**
     * The progress bar animation last started, either the 6-second fill or the 500 ms return to
     * zero.
     */
    var animation: ProgressBarAnimation? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave both fields null; the code then falls back to empty strings, the
        // current time and outlet 0.
        arguments?.let {
            reservation = it.getParcelable(ARG_RESERVATION)
            station = it.getParcelable(ARG_STATION)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_rezervation, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rezervationInvintatinStart = getString(R.string.rezervation_invintatin_start)
        val rezervationInvintatinEnd = getString(R.string.rezervation_invintatin_end)
        val stationID = reservation?.outletId?.toString() ?: ""
        val address: String? = (station?.addressToShow ?: reservation?.addressToShow)
        // The outlet number sits between the two fixed strings, and the address follows after a
        // space; a missing id or address adds an empty string.
        val chargeDescription = "$rezervationInvintatinStart${stationID}$rezervationInvintatinEnd ${address ?: ""}"
        val spannableText = SpannableString(chargeDescription)
        // Bolds only the outlet number. For example, a 10-character start string and id 42 give
        // bold range 10..12; with a 5-character end string, the next span bolds from 17 to the
        // end, covering the space and the address.
        spannableText.setSpan(StyleSpan(Typeface.BOLD), rezervationInvintatinStart.length, rezervationInvintatinStart.length + stationID.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableText.setSpan(StyleSpan(Typeface.BOLD), rezervationInvintatinStart.length + stationID.length + rezervationInvintatinEnd.length , chargeDescription.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        requireView().findViewById<TextView>(R.id.chargeDescription).text = spannableText

        // Only free == 1 selects the free warning; any other value, or no reservation, picks the
        // paid one. setupPaidTime overwrites this text once a price appears.
        val reservationWarningStringID = if(reservation?.free == 1) R.string.rezervation_warning else R.string.pain_rezervation_warning
        requireView().findViewById<TextView>(R.id.reservationWarningTextView).setText(reservationWarningStringID)

        setupProgressbar()
        setupNavigationBar()
        // Starts the timer at once from the argument data; the reply to onResume's fetch replaces
        // it.
        startTime()

        (activity as? MainActivity)?.stopsFragment?.reload()
    }

    override fun onPause() {
        // Stops ticks and update requests while the screen is not in the foreground.
        jobSheduler?.cancel()
        super.onPause()
    }

    override fun onDestroyView() {
        jobSheduler?.cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The fetch reply restarts the timer that onPause cancelled.
        updateData()
        setupNavigationBar()
    }

    private fun updateData() {
        // Asks the Api for the current reservation; the success callback receives the new value,
        // and the failure callback takes no data.
        Api.getInstance().updateReservation({ reservation ->
            this.reservation = reservation
            // A finished reservation stops the polling and leaves this screen. A reply that comes
            // while the screen is paused starts no timer; onResume asks again.
            if (this.reservation?.finished == 1) {
                (activity as? MainActivity)?.stopUpdatingReservationOrCharging()
                activity?.onBackPressed()
            } else if (isResumed) {
                startTime()
            }
        }, {
            // Any failure closes the screen, the same way a finished reservation does.
            activity?.onBackPressed()
        })
    }

    /**
     * Sets the toolbar title with the burger and cancel options, and hands the reservation id,
     * possibly null, to the activity.
     */
    private fun setupNavigationBar() {
        (activity as? MainActivity)?.setupNavigationBar(title = getString(R.string.reservation), ToolbarOption.BURGER, ToolbarOption.CANCEL)
        (activity as? MainActivity)?.provideReservationId(reservation?.id)
    }


    private fun startTime() {
        // The start time is in epoch seconds; with no reservation the current time is used, which
        // gives a delta of 0.
        val timeStart = reservation?.startTime ?: (System.currentTimeMillis() / 1000)
        val deltaTime = System.currentTimeMillis() / 1000 - timeStart
        // Only a future start sets additionTime. For example, a start 30 s ahead gives deltaTime
        // -30 and additionTime 30. A later non-negative delta clears it.
        additionTime = if (deltaTime < 0) -deltaTime else 0
        // Each reply starts a new timer, so the one it replaces is stopped first.
        jobSheduler?.cancel()
        // Each tick adds additionTime to the tick value and treats the sum as seconds.
        // onUpdateRequired fetches fresh data, whose reply may call startTime again.
        jobSheduler = JobSheduler(timeStart, onTick = {
            val totalTime = it + additionTime.toInt()
            activity?.runOnUiThread{
                // A positive total price switches to the paid layout. For example, totalTime 125
                // with reservationFreeLimit 60 gives 65, shown as 1 minute 5 seconds.
                if ((reservation?.totalPrice ?: 0.0) > 0.0) {
                    val timeTillPayment = totalTime - AppSettings.reservationFreeLimit
                    setupPaidTime(timeTillPayment/60, timeTillPayment - (timeTillPayment / 60) * 60)
                } else {
                    val minutes = totalTime/60
                    // Equals totalTime % 60: 125 gives minutes 2 and seconds 5, shown as 02:05.
                    val seconds = totalTime - (totalTime / 60) * 60
                    // Hides the paid layout in case an earlier reply had a price.
                    val paidLayout = requireView().findViewById<ConstraintLayout>(R.id.paidReservationLayout)
                    paidLayout?.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.reservationTimeTextView)?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.reservationTimeTextView)?.text = String.format("%02d:%02d", minutes, seconds)
                }
            }
        }, onUpdateRequired = {
            updateData()
        })
        jobSheduler?.start()
    }


    /**
     * Posts the delayed start of the hold animation. task holds the pending or running hold, and
     * it becomes null once the fill animation has ended.
     */
    val handler = Handler()
    var task: Runnable? = null

    // Holding the progress bar runs the progress animation; releasing it after the animation finished starts charging
    private fun setupProgressbar() {
        // Returning true from onTouch consumes every event, so the view's own click handling
        // receives none.
        requireView().findViewById<com.budiyev.android.circularprogressbar.CircularProgressBar>(R.id.progressBar).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when(event?.action) {
                    // Press: grays the label, drops any pending start, and posts a new one 10 ms
                    // later, leaving task non-null.
                    MotionEvent.ACTION_DOWN -> {
                        requireView().findViewById<TextView>(R.id.textView17).setTextColor(Color.GRAY)
                        task?.let {
                            handler.removeCallbacks(it)
                        }
                        task = Runnable{
                            startProgressAnimation()
                        }
                        task?.let {
                            handler.postDelayed(it, 10)
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        requireView().findViewById<TextView>(R.id.textView17).setTextColor(Color.BLACK)
                        // A non-null task means the fill did not finish: the pending start is
                        // removed and the bar returns to zero without charging.
                        if (task != null) {
                            task?.let {
                                handler.removeCallbacks(it)
                            }
                            clearProgressAnimation()
                        }
                        else {
                            // A null task means onAnimationEnd ran after the press. The outlet id
                            // falls back to 0. On response the timer is cancelled, and
                            // ChargingFragment is added only when a charging object came back.
                            Api.getInstance().startCharging(reservation?.outletId ?: 0, onResponse = { charging: Charging? ->
                                jobSheduler?.cancel()
                                charging?.let {
                                    (activity as? MainActivity)?.addFragment(ChargingFragment.newInstance(charging = it))
                                }
                            })
                        }
                    }

                    else -> {
                    }
                }
                return true
            }
        })
    }

    /**
     * Runs on every paid tick and rebuilds all paid texts each time; does nothing if the layout
     * has no paid section.
     */
    private fun setupPaidTime(minutes: Int, seconds: Int) {
        if (requireView().findViewById<ConstraintLayout>(R.id.paidReservationLayout) != null ) {
            val paidLayout = requireView().findViewById<ConstraintLayout>(R.id.paidReservationLayout)
            paidLayout?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.reservationTimeTextView)?.visibility = View.GONE
            updatePaidTime(minutes, seconds)
            val priceString = getString(R.string.price)
            // pricing is inserted as its string form, so a null value appears as "null".
            val timePriceText = "$priceString ${reservation?.pricing}"
            requireView().findViewById<TextView>(R.id.priceLabelTextView).text = timePriceText

            val totalPriceString = getString(R.string.total_price)
            // The total is passed through the format helper with argument 2, followed by the
            // currency symbol.
            val totalPriceText = "$totalPriceString ${reservation?.totalPrice?.format(2)} ${ getString(R.string.balance_eur_symbol)}"

            val spannableTotalPrice = SpannableString(totalPriceText)
            // Colors and enlarges from the end of the label, so the leading space, the amount and
            // the symbol are all styled.
            spannableTotalPrice.setSpan(ForegroundColorSpan(Color.RED), totalPriceString.length, totalPriceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableTotalPrice.setSpan(RelativeSizeSpan(1.05f), totalPriceString.length, totalPriceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            requireView().findViewById<TextView>(R.id.totalPriceTextView).text = spannableTotalPrice

            val timeString = getString(R.string.paid_reservation_warning_start)
            val startText = getString(R.string.paid_reservation_warning_middle)
            val endText = getString(R.string.paid_reservation_warning_end)
            val warningText = "$timeString $startText $endText"
            val spannableWarningText = SpannableString(warningText)
            // Underlines only the middle part; the +1 skips the space after the first part. For
            // example, a first part of 8 characters starts the underline at 9.
            spannableWarningText.setSpan(UnderlineSpan(), timeString.length + 1, timeString.length + 1 + startText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.reservationWarningTextView).text = spannableWarningText
            // The smaller size and red color here override the warning style set in onViewCreated.
            requireView().findViewById<TextView>(R.id.reservationWarningTextView)?.textSize = 12f
            requireView().findViewById<TextView>(R.id.reservationWarningTextView)?.setTextColor(Color.RED)
        }
    }

    private fun updatePaidTime(minutes: Int, seconds: Int) {
        val timeString = getString(R.string.time)
        // The label goes into the format pattern, followed by zero-padded minutes and seconds;
        // minutes 1 and seconds 5 give the label then 01:05.
        val title = String.format("$timeString %02d:%02d", minutes, seconds )
        val spannableText = SpannableString(title)
        // The spans start at the label's end, covering the space and the time: black, bold, 1.2
        // times size.
        spannableText.setSpan(ForegroundColorSpan(Color.BLACK), timeString.length, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableText.setSpan(StyleSpan(Typeface.BOLD), timeString.length, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableText.setSpan((RelativeSizeSpan(1.2f)), timeString.length, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.timeLabelTextView).text = spannableText
    }

    private fun startProgressAnimation() {
        // Fills the bar from 1 to 100 over 6000 ms; only its end clears task, which lets the next
        // release start charging.
        animation = ProgressBarAnimation(requireView().findViewById<com.budiyev.android.circularprogressbar.CircularProgressBar>(R.id.progressBar), 1f, 100f)
        animation?.duration = 6000
        animation?.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {}
            override fun onAnimationEnd(p0: Animation?) {
                task = null
            }
            override fun onAnimationRepeat(p0: Animation?) {}
        })
        requireView().findViewById<com.budiyev.android.circularprogressbar.CircularProgressBar>(R.id.progressBar).startAnimation(animation)
    }

    private fun clearProgressAnimation() {
        // Stops the fill and animates from the bar's current progress back to 0 over 500 ms; this
        // animation has no listener.
        animation?.cancel()
        animation = ProgressBarAnimation(requireView().findViewById<com.budiyev.android.circularprogressbar.CircularProgressBar>(R.id.progressBar),
            requireView().findViewById<com.budiyev.android.circularprogressbar.CircularProgressBar>(R.id.progressBar).progress, 0f)
        animation?.duration = 500
        requireView().findViewById<com.budiyev.android.circularprogressbar.CircularProgressBar>(R.id.progressBar).startAnimation(animation)
    }




    companion object {
        const val TAG = "ReservationFragment"
        const val ARG_RESERVATION = "reservation"
        const val ARG_STATION = "station"

        /**
         * Stores both objects as parcelables; station may be null.
         */
        @JvmStatic
        fun newInstance(reservation: Reservation, station: Station?) =
            ReservationFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_RESERVATION, reservation)
                    putParcelable(ARG_STATION, station)
                }
            }
    }


}
