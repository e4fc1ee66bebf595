/*
 * Shows a charging session in progress and refreshes it from the server. The starting Charging
 * comes from the fragment arguments. Each resume asks Api for fresh data, and showData renders the
 * price, the tariff and the free time. For an unfinished session, showData starts a JobSheduler
 * from the session start time, with showTime and updateData as its callbacks, and onPause cancels
 * it. A finished session, or an OK result from the cancel dialog, replaces the content with
 * ChargingSummaryFragment, while a null update leaves the screen through back navigation.
 */
package lt.zalrovio.autopildyk.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import kotlin.math.roundToInt
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.api.models.Charging
import lt.zalrovio.autopildyk.fragments.chargeCancelFragment.ChargeCancelFragment
import lt.zalrovio.autopildyk.helpers.JobSheduler
import lt.zalrovio.autopildyk.helpers.RoundedProgressBar
import lt.zalrovio.autopildyk.helpers.ToolbarOption
import lt.zalrovio.autopildyk.helpers.format

class ChargingFragment : BasicFragment(), ChargingSummaryFragment.OnFragmentInteractionListener,
    ChargeCancelFragment.OnCancelListener
{
    // Latest session data. It is read by the cancel dialog, the toolbar title and showTime, and is
    // replaced on each successful update.
    private var lastCharging: Charging? = null
    private var jobSheduler: JobSheduler? = null
    // Overwritten on every showTime tick from lastCharging, so it only mirrors the latest fetched
    // value.
    private var energy: Double = 0.0
    private var tariff: Int = 10
    private var additionTime: Long = 0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            lastCharging = it.getParcelable(ARG_CHARGING)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState:  Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_charging, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.stopChargeButton)
            .setOnClickListener {
                val transaction = childFragmentManager.beginTransaction()
                transaction.addToBackStack(null)
                // Added as a child on the back stack so that popBackStackImmediate in
                // OnCancelListener can remove it.
                transaction.add(R.id.chargingFragmentRootView, ChargeCancelFragment.newInstance(lastCharging))
                transaction.commit()
            }
    }

    private fun updateData() {
        Api.instance.updateCharging {
            if (it == null) {
                // A null update is treated as having no active session, so the screen is left.
                this.activity?.onBackPressed()
            } else {
                this.showData(it)
            }
        }
    }

    private fun showData(charging: Charging) {
        lastCharging = charging
        requireView().findViewById<TextView>(R.id.totalPriceTextView)?.text = charging.totalPrice.format(2) + " " + charging.currency;
        if (charging.outletChargeMethod == "kwh") {
            // The tariff is divided by 100 before formatting, so 35 becomes 0.35.
            val tariff = charging.tariff?.let { (it / 100.0).format(2) }
            val pricing = "${tariff} ${charging.currency} / kWh"
            requireView().findViewById<TextView>(R.id.pricePerMinuteTextView)?.text = pricing;

        } else {
            requireView().findViewById<TextView>(R.id.pricePerMinuteTextView)?.text = charging.pricing;
        }
        // Zero hides the label, and null leaves its visibility as it was.
        if (charging.freeTimeMax == 0) {
            requireView().findViewById<TextView>(R.id.freeChargeLeft)?.visibility = View.INVISIBLE;

        } else if (charging.freeTimeMax != 0 && charging.freeTimeMax != null) {
            // Integer division by 60, so 900 gives "15" and 59 gives "00".
            val freeTime = String.format("%02d", charging.freeTimeMax?.div(60))
            requireView().findViewById<TextView>(R.id.freeChargeLeft)?.visibility = View.VISIBLE;
            requireView().findViewById<TextView>(R.id.freeChargeLeft)?.text = "Free charge: ${freeTime} min";
        }
        if (charging.finished == 1) {
            // Polling stops before the summary takes over the root view.
            jobSheduler?.cancel()

            try {
                val chargingSummaryFragment = ChargingSummaryFragment.newInstance(charging)
                val fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.chargingFragmentRootView, chargingSummaryFragment)
                fragmentTransaction.commit()
            } catch (exception: Exception) {

            }
        } else {
            // The scheduler starts from the session start time, so the elapsed display does not
            // depend on when this screen opened.
            jobSheduler = JobSheduler(charging.startTime, {
                this.showTime(it)
            }, {
                this.updateData()
            })

            jobSheduler!!.start()
        }
    }

    override fun onPause() {
        // Stops ticks and refreshes while the screen is hidden, and onResume starts them again
        // through updateData.
        jobSheduler?.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        updateData()

        // This runs before the asynchronous update returns, so the title uses the charging from
        // the arguments or the previously fetched one.
        setupNavigationBar()
    }

    private fun setupNavigationBar() {
        (activity as? MainActivity)?.setupNavigationBar(
            lastCharging?.addressToShow,
            ToolbarOption.BURGER
        )
    }

    private fun showTime(time: Int) {
        // time is used as minutes: 88 becomes 90 and is shown as "01:30".
        val time = time + 2
        requireView().findViewById<RoundedProgressBar>(R.id.chargingProgressBar)
            ?.let {
                // Progress grows linearly until MAX_PROGRESS_TIME fills the bar; with max 100, a
                // time of 1026 gives 10.
                val progress = (((it.max.toFloat() * time) / MAX_PROGRESS_TIME))
                requireView().findViewById<RoundedProgressBar>(R.id.chargingProgressBar).setProgress(progress.roundToInt())
            }

        val hours = time / 60
        val minutes = time % 60
        val formatedTime = String.format("%02d:%02d", hours, minutes)
        energy = lastCharging?.energy?.toDouble() ?: 0.0
        // The text updates are posted to the UI thread because this runs from the scheduler
        // callback.
        activity?.runOnUiThread {
            if (lastCharging?.outletChargeMethod == "kwh") {
                // Energy is divided by 1000 for the kWh label, so 12500 shows 12.50 kWh.
                val formatedEnergy = (energy / 1000).format(2) + " kWh"
                requireView().findViewById<TextView>(R.id.startChargingTextView2)?.text = formatedEnergy;
            } else {
                requireView().findViewById<TextView>(R.id.startChargingTextView2)?.text = formatedTime;
            }
        }

    }

    // Called from the summary to refresh the stops list, stop background updating and leave this
    // screen.
    override fun onClose() {
        (activity as? MainActivity)?.stopsFragment?.reload()
        (activity as? MainActivity)?.stopUpdatingReservationOrCharging()
        activity?.onBackPressed()
    }

    override fun OnCancelListener(result: ChargeCancelFragment.RESULT, charging: Charging?) {

        // The cancel dialog is removed first for every result.
        this.childFragmentManager.popBackStackImmediate()
        when (result) {
            ChargeCancelFragment.RESULT.OK -> {
                if (charging != null) {
                    // The final price is shown, then the summary replaces the content; any other
                    // result leaves the session screen as it was.
                    requireView().findViewById<TextView>(R.id.totalPriceTextView)?.text = charging.totalPrice.format(2) + " " + charging.currency;
                    val chargingSummaryFragment = ChargingSummaryFragment.newInstance(charging)
                    val fragmentTransaction: FragmentTransaction =
                        childFragmentManager.beginTransaction()
                    fragmentTransaction.replace(
                        R.id.chargingFragmentRootView,
                        chargingSummaryFragment
                    )
                    fragmentTransaction.commit()
                }
            }

            else -> {
                return
            }
        }
    }

    companion object {
        const val TAG = "ChargingFragment"
        @JvmStatic
        fun newInstance(charging: Charging) : ChargingFragment {
            val fragment = ChargingFragment()
            val bundle = Bundle()
            bundle.putParcelable(ARG_CHARGING, charging)
            fragment.arguments = bundle
            return fragment
        }
    }
}

private const val ARG_CHARGING = "charging"

/**
 * The time at which the progress bar reaches its maximum.
 */
private const val MAX_PROGRESS_TIME = 10260.0
