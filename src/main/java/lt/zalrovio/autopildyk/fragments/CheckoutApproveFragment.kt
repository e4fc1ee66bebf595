/*
 * Asks the user to confirm a payment of a given amount and reports the answer to the parent
 * fragment. newInstance puts the amount string into the arguments and onCreate reads it back.
 * onViewCreated puts the amount into the title and wires the yes and no buttons. Each button calls
 * sendResult, which passes a RESULT to the listener set in onAttach and cleared in onDetach.
 */
package lt.zalrovio.autopildyk.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.helpers.format

/**
 * Public top-level key, visible across the package; newInstance and onCreate must use the same
 * value.
 */
const val ARG_AMOUNT = "amount"

class CheckoutApproveFragment : BasicFragment() {
    private var amount: String? = null
    private var listener: OnSelectionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            amount = it.getString(ARG_AMOUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_checkout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView?>(R.id.checkoutNoTextView)?.setOnClickListener {
            sendResult(RESULT.CANCEL)
        }
        requireView().findViewById<TextView?>(R.id.checkoutYesTextView)?.setOnClickListener {
            sendResult(RESULT.OK)
        }

        // The amount arrives as text and is parsed to a double, then passed through format(2),
        // before filling the placeholder in the checkout title string.
        requireView().findViewById<TextView?>(R.id.title)?.text = getString(R.string.fragment_checkout_title, amount?.toDoubleOrNull()?.format(2).toString())

    }

    enum class RESULT {
        OK,
        CANCEL,
    }

    /**
     * The safe call makes this do nothing while the listener is null, such as after onDetach.
     */
    private fun sendResult(result: RESULT) {
        listener?.OnSelectionListener(result)
    }

    /**
     * Throws unless the parent fragment implements OnSelectionListener, so this fragment must be
     * hosted as a child of such a fragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val f = parentFragment
        listener = if (f is OnSelectionListener) {
            f
        } else {
            throw RuntimeException("$context" + "parentFragment must implement OnCancelListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnSelectionListener {
        fun OnSelectionListener(result: RESULT)
    }

    companion object {
        @JvmStatic
        fun newInstance(amount: String) =
            CheckoutApproveFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_AMOUNT, amount)
                }
            }
        const val TAG = "CheckoutApproveFragment"
    }
}
