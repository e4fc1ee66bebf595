/*
 * Shows the receipt for one finished charging session. newInstance stores a Charging in the
 * arguments and onCreate reads it back. After onViewCreated, setupData writes it into the layout's
 * text views in one pass, so requireView is valid throughout. Both close controls go to the parent
 * fragment, which onAttach requires to implement OnFragmentInteractionListener. Start and end
 * times are treated as epoch seconds, both for the clock text and for the paid duration.
 */
package lt.zalrovio.autopildyk.fragments

import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.util.Calendar
import java.util.Locale
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.api.models.Charging
import lt.zalrovio.autopildyk.helpers.format

/**
 * Bundle key used by both newInstance and onCreate, so the two must agree on this string.
 */
private const val ARG_CHARGING = "charging"

class ChargingSummaryFragment : Fragment() {
    /**
     * Stays null until onCreate reads the arguments. Every read uses safe calls, so binding still
     * runs without a Charging and just shows null or fallback text.
     */
    private var charging: Charging? = null
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            charging = it.getParcelable(ARG_CHARGING)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_charging_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupData()
    }

    private fun setupData() {
        // The settings link and the X button both only ask the parent to close. The X view is
        // looked up as nullable, so a layout without it is tolerated.
        requireView().findViewById<TextView>(R.id.changeSettingsTextView).setOnClickListener {
            listener?.onClose()
        }

        requireView().findViewById<TextView?>(R.id.closeXTextView)?.setOnClickListener {
            listener?.onClose()
        }

        requireView().findViewById<TextView>(R.id.totalPriceTextView).text =
            "${charging?.totalPrice?.format(2)} ${charging?.currency}"

        // Energy is shown only when the outlet bills per kWh. The value is divided by 1000 before
        // format(2), so 12345 becomes 12.345 ahead of the kWh suffix. A null energy counts as 0.
        if (charging?.outletChargeMethod == "kwh") {
            val kwh = charging?.energy?.toDouble() ?: 0.0
            requireView().findViewById<TextView>(R.id.kwhPaidTextView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.kwhPaidTextView).text =
                "${(kwh / 1000).format(2)} kWh"
        } else {
            requireView().findViewById<TextView>(R.id.kwhPaidTextView).visibility = View.GONE
        }

        // Null or zero free time hides the label with INVISIBLE, so it still takes its space in
        // the layout. Otherwise the minutes are split into hours and minutes: 125 gives 02:05.
        when (charging?.freeTimeUsed == null || charging?.freeTimeUsed == 0) {
            true -> {
                requireView().findViewById<TextView>(R.id.freeChargeLeft)?.visibility =
                    View.INVISIBLE
            }
            else -> {
                charging?.freeTimeUsed?.let { freeMinutes ->
                    val hours: Int = freeMinutes / 60
                    val minutes: Int = freeMinutes % 60
                    val minutesFormat = String.format("%02d:%02d", hours, minutes)
                    requireView().findViewById<TextView>(R.id.freeChargeLeft)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.freeChargeLeft)?.text =
                        "Free charge:  $minutesFormat"
                }
            }
        }

        // A missing start or end falls back to the current time, divided by 1000 to match the
        // seconds parseDate expects. Only the clock part of the start is displayed.
        val (startDate, startTime) = parseDate(charging?.startTime ?: (System.currentTimeMillis() / 1000))
        requireView().findViewById<TextView>(R.id.timeStartTextView).text =
            startTime
        val (finishDate, finishTime) = parseDate(charging?.endTime ?: (System.currentTimeMillis() / 1000))

        requireView().findViewById<TextView>(R.id.timeFinishTextView).text =
            finishTime
        requireView().findViewById<TextView>(R.id.dateFinishTextView).text =
            finishDate
        val address = charging?.addressToShow ?: ""
        // An empty or null identifier shows the address alone; otherwise the identifier follows it
        // after a separator.
        if(charging?.identifier == "" || charging?.identifier == null) {
            requireView().findViewById<TextView>(R.id.addressFinishTextView).text =
                address
        } else {
            requireView().findViewById<TextView>(R.id.addressFinishTextView).text =
                "$address | Nr. ${charging?.identifier ?: null}"
        }

        // Duration is end minus start in seconds, and a missing value counts as 0 here, unlike the
        // current-time fallback above. For example, 3725 seconds gives 62:05, because minutes are
        // not wrapped into hours.
        val timeDiff = (charging?.endTime ?: 0) - (charging?.startTime ?: 0)
        var minutes = timeDiff / 60
        val seconds = timeDiff % 60

        requireView().findViewById<TextView>(R.id.timePaidTextView).text =
            String.format("%02d:%02d", minutes, seconds) + " min."
    }

    /**
     * Multiplies epoch seconds by 1000 for the calendar, which uses the default time zone. Returns
     * the date as dd-MM-yyyy and the time as hh:mm on the 12-hour clock.
     */
    private fun parseDate(time: Long) : Pair<String, String> {
        val calendar: Calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = (time * 1000)

        val finishDate = DateFormat.format("dd-MM-yyyy", calendar).toString()
        val finishTime = DateFormat.format("hh:mm", calendar).toString()
        return Pair(finishDate, finishTime)
    }

    /**
     * Throws unless the parent fragment implements OnFragmentInteractionListener, so this fragment
     * has to be added as a child of such a fragment, not straight to an activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val f = parentFragment
        listener = if (f is OnFragmentInteractionListener) {
            f
        } else {
            throw RuntimeException("$context" + "parentFragment must implement OnTypeSelectionListener")
        }
    }

    /**
     * Builds the fragment with the Charging in its arguments Bundle, which is where onCreate reads
     * it back from.
     */
    companion object {
        @JvmStatic
        fun newInstance(charging: Charging) =
            ChargingSummaryFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_CHARGING, charging)
                }
            }
    }

    interface OnFragmentInteractionListener {
        fun onClose()
    }
}
