/*
 * Shows the text passed in the arguments in one TextView and hides the back-to-login arrow when
 * the login flag is false. newInstance writes the text and the flag under "param1" and "param2",
 * and onCreate reads them back before the view exists.
 */
package lt.zalrovio.autopildyk.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment

import lt.zalrovio.autopildyk.R

class TextFragment : Fragment() {
    private var param1: String? = null
    /**
     * Defaults to true, so when there are no arguments the arrow stays visible.
     */
    private var fromLogin = true
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            // getBoolean gives false if the key is missing from a bundle that does exist.
            fromLogin = it.getBoolean("param2")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!fromLogin) {
            // GONE also removes the arrow's space from the layout.
            requireView().findViewById<AppCompatImageView>(R.id.backToLoginArrowButton)?.visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.textTextView).text = param1
    }

    override
    fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_text, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        // Does nothing while no listener is set.
        listener?.onFragmentInteraction(uri)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        @JvmStatic
        fun newInstance(text: String?, login: Boolean) = TextFragment().apply {
            arguments = Bundle().apply {
                putString("param1", text)
                putBoolean("param2", login)
            }
        }
    }
}
