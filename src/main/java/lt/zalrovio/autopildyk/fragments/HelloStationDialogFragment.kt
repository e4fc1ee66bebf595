/*
 * Builds a non-cancellable AlertDialog from the fragment_hello_station layout and fills its
 * description with the station identifier. newInstance stores that identifier in the arguments
 * under ARG_STATION, and onCreate reads it back before onCreateDialog needs it. The host activity
 * must implement OnSelectionListener; onAttach binds it and onDetach clears it. Each button
 * reports its RESULT to the listener first and then dismisses the dialog.
 */
package lt.zalrovio.autopildyk.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import lt.zalrovio.autopildyk.R

/**
 * Asks the user whether to open the given station or cancel.
 */
class HelloStationDialogFragment: DialogFragment() {

    /**
     * Stays null when no arguments are set; the description line then shows the text "null"
     * because of toString.
     */
    var stationIdentifier: String? = null
    /**
     * Set only between onAttach and onDetach. The safe calls in the click handlers skip reporting
     * when no listener is bound.
     */
    private var listener: OnSelectionListener? = null

    interface OnSelectionListener {
        fun onSelectedStationResult(result: RESULT)
    }

    enum class RESULT {
        ACCEPT,
        CANCEL
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            stationIdentifier = it.getString(ARG_STATION)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = LayoutInflater.from(getContext())
        // The null root is passed because the AlertDialog supplies the container through setView.
        val dialogView = inflater.inflate(R.layout.fragment_hello_station, null)
        builder.setView(dialogView)

        dialogView.findViewById<Button>(R.id.openStationButton).setOnClickListener {
            listener?.onSelectedStationResult(RESULT.ACCEPT)
            dismiss()
        }

        dialogView.findViewById<TextView>(R.id.cancelChargeTextView).setOnClickListener {
            listener?.onSelectedStationResult(RESULT.CANCEL)
            dismiss()
        }

        // The safe call skips filling the description if the layout has no such view.
        dialogView.findViewById<TextView>(R.id.startStationDescription)?.apply {
            text = getString(R.string.hello_station_info_text, stationIdentifier.toString())
        }

        isCancelable = false //prevents closing when clicking outside of the dialog
        return builder.create()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parentActivity = activity
        // Only the activity is checked, not a parent fragment; any other host makes attaching
        // throw.
        if (parentActivity is OnSelectionListener) {
            listener = parentActivity
        } else {
            throw RuntimeException("$context" + "parentFragment must implement OnChargeSelectionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        const val TAG = "HelloFragment"

        @JvmStatic
        fun newInstance(stationNr: String) =
            HelloStationDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_STATION, stationNr)
                }
            }
    }
}
