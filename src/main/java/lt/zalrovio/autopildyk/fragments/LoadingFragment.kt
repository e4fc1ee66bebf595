/*
 * Passes its description through the fragment arguments, so a fragment recreated by the system
 * still has it. newInstance writes the description, onCreate reads it back and onViewCreated puts
 * it into the text view under the spinner.
 */
package lt.zalrovio.autopildyk.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lt.zalrovio.autopildyk.R

/**
 * A touch-blocking overlay with a spinner and an optional description, shown by
 * MainActivity.showLoading in loadingHolder until hideLoading removes it.
 */
class LoadingFragment : BasicFragment() {
    private var description: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            description = it.getString("description")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_loading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null description leaves the text view empty.
        view.findViewById<TextView>(R.id.loadingDescriptionTextView).text = description
    }

    companion object {
        @JvmStatic
        fun newInstance(description: String?) =
            LoadingFragment().apply {
                arguments = Bundle().apply {
                    // A null description is stored too, and getString then gives null back.
                    putString("description", description)
                }
            }
    }
}
