/*
 * Child dialog-like screen offering a free reservation, a paid reservation or cancel. Every choice
 * is reported to the parent fragment through OnTypeSelectionListener, after which the fragment
 * removes itself. onAttach requires the parent fragment to implement that interface, so this must
 * be added through a parent fragment's child manager. The listener reference lives only between
 * attach and detach.
 */
package lt.zalrovio.autopildyk.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import lt.zalrovio.autopildyk.R

class ReservationTypeSelectionFragment : Fragment() {

    private var listener: OnTypeSelectionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_reservation_type_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.freeReservationTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                sendResult(RESULT.FREE_RESERVATION)
            }
        })
        view.findViewById<TextView>(R.id.paidReservationTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                sendResult(RESULT.PAID_RESERVATION)
            }
        })
        view.findViewById<TextView>(R.id.cancelReservation).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                sendResult(RESULT.CANCELED)
            }
        })
    }

    /**
     * Notifies the parent before scheduling removal. commit is asynchronous, so the fragment is
     * still attached while the parent handles the result.
     */
    private fun sendResult(result: RESULT) {
        listener?.onTypeSelected(result)
        fragmentManager?.beginTransaction()?.apply {
            remove(this@ReservationTypeSelectionFragment)
            commit()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time when there is no parent or the parent does not implement the
        // listener.
        if (parentFragment is OnTypeSelectionListener) {
            listener = parentFragment as OnTypeSelectionListener
        } else {
            throw RuntimeException(context.toString() + "parentFragment must implement OnTypeSelectionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the parent reference so that a detached fragment no longer calls into it.
        listener = null
    }

    interface OnTypeSelectionListener {
        fun onTypeSelected(result: RESULT)
    }

    /**
     * The three outcomes the parent may receive, one per clickable text.
     */
    enum class RESULT {
        FREE_RESERVATION,
        PAID_RESERVATION,
        CANCELED
    }

    companion object {
        /**
         * Tag under which a parent can add and later find this fragment.
         */
        const val TAG = "ReservationTypeSelectionFragment"

        @JvmStatic
        fun newInstance() =
            ReservationTypeSelectionFragment().apply {
                arguments = Bundle().apply {}
            }
    }
}
