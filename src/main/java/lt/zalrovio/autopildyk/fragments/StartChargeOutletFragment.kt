/*
 * Lists the outlets of one station and, when an outlet is tapped, hands it to the parent fragment
 * as the outlet to start charging at. The Station arrives as a parcelable in the arguments written
 * by newInstance, and if it is missing onCreate triggers a back press. onViewCreated builds an
 * OutletsRecyclerViewAdapter over the station's outlets with onOutletClicked as its callback. That
 * callback reports START with the outlet through the listener taken from the parent fragment in
 * onAttach, then removes this fragment.
 */
package lt.zalrovio.autopildyk.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_start_charge_outlet.view.*
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.adapters.OutletsRecyclerViewAdapter
import lt.zalrovio.autopildyk.api.models.Outlet
import lt.zalrovio.autopildyk.api.models.Reservation
import lt.zalrovio.autopildyk.api.models.Station
import lt.zalrovio.autopildyk.fragments.chargeStartFragment.ChargeStartViewModel

class StartChargeOutletFragment : Fragment() {
    /**
     * Never reassigned in this class, so outlet clicks always follow the CHARGE branch.
     */
    private var currentState = OutletsRecyclerViewAdapter.State.CHARGE
    var outletIdentifier: String? = null
    private var listener: OnChargeSelectionListener? = null
    private var station: Station? = null
    private var selectedOutlet: Outlet? = null
    private var viewModel: ChargeStartViewModel? = null
    private lateinit var outletsAdapter: OutletsRecyclerViewAdapter

    enum class RESULT {
        START, CANCEL
    }

    interface OnChargeSelectionListener {
        fun onChargeResult(result: RESULT, outlet: Outlet)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            station = bundle.getParcelable(ARG_STATION_OUTLETS)
        }

        // The back press does not stop this fragment's own setup; if the view is still created,
        // the adapter gets an empty outlet list.
        if (station == null) {
            activity?.onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_start_charge_outlet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.cancelChargeTextView)?.setOnClickListener {
            activity?.onBackPressed()
        }

        // The list is set up only while a context is available; outletsAdapter is lateinit and
        // assigned nowhere else.
        context?.let { ctx ->
            //Setup adapter
            outletsAdapter = OutletsRecyclerViewAdapter(
                station?.outlets ?: listOf()
            ) { outlet: Outlet -> onOutletClicked(outlet) }

            val layoutManager = LinearLayoutManager(ctx)

            requireView().outletsRecyclerView.apply {
                this.layoutManager = layoutManager
                adapter = outletsAdapter
            }
            outletsAdapter.notifyDataSetChanged()
        }
    }

    private fun onOutletClicked(outlet: Outlet) {
        // The clicked outlet is stored before the state check, so it is recorded even when no
        // result is sent.
        selectedOutlet = outlet
        when (currentState) {
            OutletsRecyclerViewAdapter.State.CHARGE -> {
                selectedOutlet?.let {
                    listener?.onChargeResult(RESULT.START, it)
                }
                // After reporting, the fragment removes itself through its fragment manager; a
                // null manager skips the removal.
                fragmentManager?.beginTransaction()?.apply {
                    remove(this@StartChargeOutletFragment)
                    commit()
                }
            }
            else -> Unit
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // As in StartChargeFragment, the listener must be the parent fragment, otherwise attaching
        // throws.
        if (parentFragment is OnChargeSelectionListener) {
            listener = parentFragment as OnChargeSelectionListener
        } else {
            throw RuntimeException(context.toString() + "parentFragment must implement OnChargeSelectionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun openReservation(reservation: Reservation) {
        // Builds a ReservationFragment for the reservation and this station and adds it through
        // MainActivity; nothing is added if the host activity is of another type.
        val reservationFragment = ReservationFragment.newInstance(reservation, station)
        (activity as? MainActivity)?.addFragment(reservationFragment)
    }

    companion object {
        const val ARG_STATION_OUTLETS = "outlets"

        @JvmStatic
        fun newInstance(station: Station) =
            StartChargeOutletFragment().apply {
                arguments = Bundle().apply {
                    // The station goes into the bundle as a parcelable under ARG_STATION_OUTLETS,
                    // which onCreate reads back.
                    putParcelable(ARG_STATION_OUTLETS, station)
                }
            }
    }
}
