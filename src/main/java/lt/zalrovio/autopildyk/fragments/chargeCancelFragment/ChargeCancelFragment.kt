/*
 * Asks the user to confirm stopping a charging session and reports the outcome to the parent
 * fragment. The Charging comes from the arguments. No sends CANCEL at once. Yes disables itself,
 * shows progress and asks ChargeCancelViewModel to stop the session by id, and the view model's
 * response is then sent as OK with the returned Charging. Stop failures arrive through
 * MainActivity's shared view model and re-enable Yes. The parent fragment must implement
 * OnCancelListener, or onAttach throws.
 */
package lt.zalrovio.autopildyk.fragments.chargeCancelFragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.api.models.Charging
import lt.zalrovio.autopildyk.fragments.BasicFragment

private const val ARG_CHARGING = "charging"

class ChargeCancelFragment : BasicFragment() {
    /**
     * This is null when the argument is missing, in which case the stop request uses id 0.
     */
    private var charging: Charging? = null
    private var listener: OnCancelListener? = null
    private lateinit var viewModel: ChargeCancelViewModel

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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_charge_cancel, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same view model and its pending response survive
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(ChargeCancelViewModel::class.java)
        observeCancelResponse()
        observeChargeStopError()
        requireView().findViewById<TextView>(R.id.cancelNoTextView)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                sendResult(RESULT.CANCEL, null)
            }

        })
        requireView().findViewById<TextView>(R.id.cancelYesTextView)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Disabling Yes blocks a second stop request while the first is still in flight.
                requireView().findViewById<TextView>(R.id.cancelYesTextView)?.isClickable = false
                requireView().findViewById<TextView>(R.id.cancelYesTextView)?.isEnabled = false
                requireView().findViewById<ProgressBar>(R.id.stopProgressBar).visibility = View.VISIBLE
                viewModel.chargeCancel(charging?.id ?: 0)
            }
        })
    }

    private fun observeCancelResponse() {
        viewModel.chargingResponse.observe(this, object : Observer<Charging> {
            override fun onChanged(charging: Charging?) {
                requireView().findViewById<ProgressBar>(R.id.stopProgressBar).visibility = View.GONE
                // The Charging reported is the one the server returned, not the argument passed
                // in.
                sendResult(RESULT.OK, charging)
            }
        })
    }

    private fun observeChargeStopError() {
        (activity as? MainActivity)?.viewModel?.chargeStopError?.observe(this, object : Observer<Boolean> {
            override fun onChanged(isError: Boolean) {
                if (isError) {
                    requireView().findViewById<ProgressBar>(R.id.stopProgressBar)?.visibility = View.GONE
                    // Yes is enabled again, so the stop can be retried.
                    requireView().findViewById<TextView>(R.id.cancelYesTextView)?.isClickable = true
                    requireView().findViewById<TextView>(R.id.cancelYesTextView)?.isEnabled = true
                }
            }

        })
    }

    /**
     * This does nothing once onDetach has cleared the listener.
     */
    private fun sendResult(result: RESULT, charging: Charging?) {
        listener?.OnCancelListener(result, charging)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener must be the parent fragment and not the activity, so adding this fragment
        // straight to an activity throws here.
        if (parentFragment is OnCancelListener) {
            listener = parentFragment as OnCancelListener?
        } else {
            throw RuntimeException("$context" + "parentFragment must implement OnCancelListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that responses arriving after detach are dropped instead of reaching a
        // departed parent.
        listener = null
    }

    interface OnCancelListener {
        fun OnCancelListener(result: RESULT, charging: Charging?)
    }

    enum class RESULT {
        OK,
        CANCEL
    }

    companion object {
        const val TAG = "ChargeCancelFragment"

        @JvmStatic
        fun newInstance(charging: Charging?) =
            ChargeCancelFragment().apply {
                arguments = Bundle().apply {
                    // A null Charging is accepted and leads to the id 0 fallback on stop.
                    putParcelable(ARG_CHARGING, charging)
                }
            }
    }
}
