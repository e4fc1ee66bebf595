/*
 * Shows one charging station passed in as a parcelable argument, lists its outlets and lets a
 * logged-in user reserve or start charging on an outlet. onCreate reads the station, and
 * onViewCreated builds the outlet adapter and then calls setupViews, which fills the views and
 * wires the buttons. The reserve button toggles currentState, and outlet taps are routed by that
 * state to picker fragments stacked in reservationRootView. The pickers report back through
 * onTypeSelected and onChargeResult, which call the Api or the view model. The observers
 * registered in onActivityCreated hide the progress bar and open ChargingFragment once a charge
 * starts.
 */
package lt.zalrovio.autopildyk.fragments.chargeStartFragment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_stop_details.*
import kotlinx.android.synthetic.main.fragment_stop_details.view.*
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.adapters.OutletsRecyclerViewAdapter
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.api.models.Outlet
import lt.zalrovio.autopildyk.api.models.Reservation
import lt.zalrovio.autopildyk.api.models.Station
import lt.zalrovio.autopildyk.fragments.BasicFragment
import lt.zalrovio.autopildyk.fragments.ChargingFragment
import lt.zalrovio.autopildyk.fragments.ReservationFragment
import lt.zalrovio.autopildyk.fragments.ReservationTypeSelectionFragment
import lt.zalrovio.autopildyk.fragments.StartChargeFragment
import lt.zalrovio.autopildyk.fragments.StartChargeOutletFragment
import lt.zalrovio.autopildyk.helpers.GlideApp
import lt.zalrovio.autopildyk.helpers.SnackBar
import lt.zalrovio.autopildyk.helpers.ToolbarOption
import lt.zalrovio.autopildyk.helpers.format

class StopDetailsFragment : BasicFragment(),
    ReservationTypeSelectionFragment.OnTypeSelectionListener,
    StartChargeOutletFragment.OnChargeSelectionListener {

    /**
     * Read from the arguments in onCreate; every later use is null-safe, so a missing station
     * gives an empty outlet list instead of a crash.
     */
    private var station: Station? = null

    /**
     * The outlet tapped most recently; onTypeSelected reserves its id and falls back to 0 when no
     * outlet has been tapped.
     */
    private var selectedOutlet: Outlet? = null

    private lateinit var outletsAdapter: OutletsRecyclerViewAdapter
    /**
     * Decides what an outlet tap does; it starts as NONE and is only changed through changeState.
     */
    private var currentState: OutletsRecyclerViewAdapter.State = OutletsRecyclerViewAdapter.State.NONE

    private lateinit var viewModel : ChargeStartViewModel

    /**
     * Only a non-null charging result hides the spinner and hands off to ChargingFragment through
     * the activity.
     */
    private fun observeStartResponse() {
        viewModel.chargingResponse.observe(this, Observer { charging ->
            charging?.let {
                view?.startProgressBar?.visibility = View.GONE
                (activity as? MainActivity)?.addFragment(ChargingFragment.newInstance(charging))
            }
        })
    }

    /**
     * Without this, a failed start would leave the spinner shown by onChargeResult visible;
     * nothing is observed when the host is not a MainActivity.
     */
    private fun observeChargeStartError() {
        (activity as? MainActivity)?.viewModel?.chargeStartError?.observe(this, Observer { isError ->
            if (isError) {
                view?.startProgressBar?.visibility = View.GONE
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view model is scoped to this fragment; viewModel is lateinit, so onChargeResult must
        // not run before this assignment.
        viewModel = ViewModelProviders.of(this).get(ChargeStartViewModel::class.java)
        observeStartResponse()
        observeChargeStartError()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            station = it.getParcelable(ARG_STATION)
        }
        // Back navigation is requested, but the remaining lifecycle calls can still run with a
        // null station.
        if (station == null) {
            activity?.onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_stop_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.stopAboutImageView.setOnClickListener {
            // Settings are fetched again on each tap, and a null response passes null content to
            // addTextFragment.
            Api.instance.getSettings {
                val content = it?.stationInfoText
                (activity as? MainActivity)?.addTextFragment(content)
            }
        }

        // outletsAdapter is lateinit and is only assigned here when a context exists; setupViews
        // calls changeState, which uses the adapter, so the order matters.
        context?.let {
            outletsAdapter =
                OutletsRecyclerViewAdapter(station?.outlets ?: listOf()) { outlet ->
                    onOutletClicked(outlet)
                }

            view.outletsRecyclerView.layoutManager = LinearLayoutManager(it)
            view.outletsRecyclerView.adapter = outletsAdapter

            outletsAdapter.notifyDataSetChanged()

            setupViews()
        }


    }

    /**
     * The outlet is recorded even in NONE, so a later reservation can still use it.
     */
    private fun onOutletClicked(outlet: Outlet) {
        selectedOutlet = outlet
        when(currentState) {
            OutletsRecyclerViewAdapter.State.RESERVE -> {
                selectReservationType()
            }
            OutletsRecyclerViewAdapter.State.CHARGE -> {
                startChargingOutlet()
            }
            OutletsRecyclerViewAdapter.State.NONE -> {}
        }
    }

    private fun selectReservationType() {
            // The child manager with a back stack entry lets Back pop the picker instead of
            // closing this fragment.
            childFragmentManager.beginTransaction().run {
                addToBackStack(null)
                add(
                    R.id.reservationRootView,
                    ReservationTypeSelectionFragment.newInstance(),
                    "ReservationTypeSelectionFragment"
                )
                commit()
            }
    }

    /**
     * Stacks StartChargeFragment for one outlet identifier into the same container as the other
     * pickers.
     */
    private fun startCharging(outletIdentifier: String) {
        childFragmentManager.beginTransaction().run {
            addToBackStack(null)
            add(
                R.id.reservationRootView,
                StartChargeFragment.newInstance(outletIdentifier),
                "StartChargeFragment"
            )
            commit()
        }
    }

    /**
     * The picker gets the whole station and reports its choice to onChargeResult; nothing opens
     * while station is null.
     */
    private fun startChargingOutlet() {
        station?.let {
            childFragmentManager.beginTransaction().run {
                addToBackStack(null)
                add(
                    R.id.reservationRootView,
                    StartChargeOutletFragment.newInstance(it),
                    "StartChargeFragment"
                )
                commit()
            }
        }
    }

    private fun setupViews() {
        GlideApp.with(this)
            .load(station?.imageUrl)
            .placeholder(R.drawable.teststation)
            .into(stopPhotoImageView)

        GlideApp.with(this)
            .load(station?.logoUrlDetails)
            .into(stopProviderLogoImageView)

        distanceToStopTextView.text = (station?.distance?.format(1)).toString()
        stationNameTextView.text = station?.shortInfo
        stopDescriptionTextView.text = station?.detailedDescription

        // changeState toggles, so with the field still NONE this call keeps NONE and only resets
        // labels and the adapter; a RESERVE kept from an earlier view is cleared to NONE.
        changeState(OutletsRecyclerViewAdapter.State.NONE)

        // A 0 flag hides the button, and INVISIBLE still keeps its space in the layout.
        if (station?.startChargeButton == 0) {
            stopStartChargeButton.visibility = View.INVISIBLE
        }
        if (station?.startReservationButton == 0) {
            stopStartReservationButton.visibility = View.INVISIBLE
        }

        stopStartChargeButton.setOnClickListener {
            // Scrolls to the outlet list's y position inside the scroll content so the outlets are
            // in view before the next step.
            reservationDetailsScrollView.smoothScrollTo(0, outletsRecyclerView.y.toInt())
            if (Api.instance.loggedIn) {
                // Charging skips the state toggle and opens the station-wide picker directly.
                startChargingOutlet()
            } else {
                (activity as? MainActivity)?.requestLogin()
            }
        }
        stopStartReservationButton.setOnClickListener {
            reservationDetailsScrollView.smoothScrollTo(0, outletsRecyclerView.y.toInt())
            if (Api.instance.loggedIn) {
                // A second press while in RESERVE passes the same state, which changeState turns
                // back into NONE.
                tryChangeState(OutletsRecyclerViewAdapter.State.RESERVE)
            } else {
                (activity as? MainActivity)?.requestLogin()
            }
        }

        stopGoToLocationButton.setOnClickListener {
            // Opens a Google Maps directions URL that takes the station coordinates as its
            // destination.
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.google.com/maps/dir/?api=1&destination=${station?.latitude},${station?.longitude}")
            )
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        setupNavigationBar()
    }

    private fun changeState(state: OutletsRecyclerViewAdapter.State) {
        // Requesting the already active state toggles back to NONE
        currentState = if (currentState == state) {
            OutletsRecyclerViewAdapter.State.NONE
        } else {
            state
        }

        // The active mode's button becomes a dark grey cancel, while the other button keeps its
        // white action label.
        when(currentState) {
            OutletsRecyclerViewAdapter.State.NONE -> {
                stopStartChargeButton.setText(R.string.charge_text)
                stopStartChargeButton.setTextColor(Color.WHITE)
                stopStartReservationButton.setText(R.string.reserve_text)
                stopStartReservationButton.setTextColor(Color.WHITE)
            }
            OutletsRecyclerViewAdapter.State.RESERVE -> {
                stopStartChargeButton.setText(R.string.charge_text)
                stopStartChargeButton.setTextColor(Color.WHITE)
                stopStartReservationButton.setText(R.string.cancel)
                stopStartReservationButton.setTextColor(Color.DKGRAY)
            }
            OutletsRecyclerViewAdapter.State.CHARGE -> {
                stopStartChargeButton.setText(R.string.cancel)
                stopStartChargeButton.setTextColor(Color.DKGRAY)
                stopStartReservationButton.setText(R.string.reserve_text)
                stopStartReservationButton.setTextColor(Color.WHITE)
            }
        }

        // The adapter is told the final state, not the requested one, so the rows match the
        // buttons.
        outletsAdapter.changeState(currentState)
    }

    private fun tryChangeState(state: OutletsRecyclerViewAdapter.State) {
        (activity as? MainActivity)?.let {
            // A state change only happens when showReservationOrCharging returns false; the
            // snackbar then prompts the user to choose an outlet.
            if (!it.showReservationOrCharging()) {
                SnackBar.instance.showLongerDuration(getString(R.string.stop_details_choose_outlet), withDismiss = true)
                changeState(state)
            }
        }

    }

    private fun setupNavigationBar() {
        (activity as? MainActivity)?.setupNavigationBar(
            station?.addressToShow,
            ToolbarOption.BACK
        )
    }

    override fun onTypeSelected(result: ReservationTypeSelectionFragment.RESULT) {
        // Both reservation kinds share one path and differ only in the isFree flag; for example,
        // PAID_RESERVATION with no outlet tapped sends id 0 and false.
        when (result) {
            ReservationTypeSelectionFragment.RESULT.FREE_RESERVATION -> {
                val id = selectedOutlet?.id ?: 0
                val isFree = true
                // The callback receives the created reservation and opens it together with the
                // current station.
                Api.instance.startReservation(id, isFree) {
                    openReservation(it)
                }
            }
            ReservationTypeSelectionFragment.RESULT.PAID_RESERVATION -> {
                val id = selectedOutlet?.id ?: 0
                val isFree = false
                Api.instance.startReservation(id, isFree) {
                    openReservation(it)
                }
            }
            ReservationTypeSelectionFragment.RESULT.CANCELED -> {}
        }
    }

    /**
     * ReservationFragment gets the station as well, which may be null here.
     */
    private fun openReservation(reservation: Reservation) {
        val reservationFragment = ReservationFragment.newInstance(reservation, station)
        (activity as? MainActivity)?.addFragment(reservationFragment)
    }

    override fun onChargeResult(result: StartChargeOutletFragment.RESULT, outlet: Outlet) {
        when (result) {
            StartChargeOutletFragment.RESULT.START -> {
                (activity as? MainActivity)?.let {
                    // Starting is gated by the same activity check as the reserve toggle, and it
                    // uses the outlet from the picker, not selectedOutlet.
                    if (!it.showReservationOrCharging()) {
                        // The spinner shown here is hidden again by the chargingResponse or
                        // chargeStartError observer.
                        view?.startProgressBar?.visibility = View.VISIBLE
                        viewModel.chargeStart(outlet.id)
                    }
                }
            }
            StartChargeOutletFragment.RESULT.CANCEL -> {}
        }
    }

    companion object {
        const val TAG = "StopDetailsFragment"
        const val ARG_STATION = "station"

        @JvmStatic
        fun newInstance(station: Station) =
            StopDetailsFragment().apply {
                // The station goes under ARG_STATION, the same key onCreate reads it back from.
                arguments = Bundle().apply {
                    putParcelable(ARG_STATION, station)
                }
            }
    }
}
