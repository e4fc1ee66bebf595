/*
 * A yes/no prompt used as a child fragment. It reads its element string from the arguments. Either
 * button calls the parent fragment's OnCancelListener with OK or CANCEL and that element. The
 * parent is bound in onAttach and released in onDetach, so the parent must implement the
 * interface, and newInstance is how the element gets in.
 */
package lt.zalrovio.autopildyk.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lt.zalrovio.autopildyk.R

/**
 * The Bundle key written by newInstance and read in onCreate.
 */
private const val ARG_ELEMENT = "element"

/**
 * Asks to confirm an action on one element (a card id) and reports OK or CANCEL with that element
 * to the parent fragment.
 */
class ConfirmationFragment : BasicFragment() {
    private var element: String? = null
    private var listener: OnCancelListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there are no arguments, element stays null and the listener receives null with the
        // result.
        arguments?.let {
            element = it.getString(ARG_ELEMENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.confirmationYesTextView).setOnClickListener {
            listener?.OnCancelListener(RESULT.OK, element)
        }
        view.findViewById<TextView>(R.id.confirmationNoTextView).setOnClickListener {
            listener?.OnCancelListener(RESULT.CANCEL, element)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // As in ChargeCancelFragment, the listener must be the parent fragment.
        if (parentFragment is OnCancelListener) {
            listener = parentFragment as OnCancelListener?
        } else {
            throw RuntimeException("$context" + "parentFragment must implement OnCancelListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Released so the detached fragment holds no reference to its parent. Taps after this
        // reach nobody.
        listener = null
    }

    interface OnCancelListener {
        fun OnCancelListener(result: RESULT, element: String?)
    }

    enum class RESULT {
        OK,
        CANCEL
    }

    companion object {
        @JvmStatic
        fun newInstance(element: String) =
            ConfirmationFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ELEMENT, element)
                }
            }
    }
}
