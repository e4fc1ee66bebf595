/*
 * Confirmation screen shown after a password reset. Its cancel text and image button both take the
 * user back to the login form with empty credentials.
 */
package lt.zalrovio.autopildyk.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.LoginActivity

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The host must be a LoginActivity, because the click handlers use an unchecked cast that throws
 * for any other activity.
 */
class PasswordResetSuccessFragment : Fragment() {

    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_password_reset_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.cancelLoginTextView).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                (activity as LoginActivity).addLoginFragment("", "")
            }
        })
        // The image button does the same as the cancel text: it returns to the empty login form.
        requireView().findViewById<ImageButton>(R.id.s).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                (activity as LoginActivity).addLoginFragment("", "")
            }
        })
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {

        @JvmStatic
        fun newInstance() = PasswordResetSuccessFragment()
    }
}
