/*
 * Shows a password-reset form inside LoginActivity. As the user types, the e-mail field is tinted
 * green when it has text and red when it is blank. The reset button sends the address to
 * Api.resetPassword, and the callback swaps in the success fragment. Both cancel controls go back
 * to the login fragment. Every click handler casts the activity to LoginActivity, so the fragment
 * needs that host.
 */
package lt.zalrovio.autopildyk.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.LoginActivity
import lt.zalrovio.autopildyk.api.Api

/**
 * Argument keys read in onCreate; newInstance puts neither key into the bundle, so param1 and
 * param2 stay null.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ResetPasswordFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    private var email: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reset_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the holder's window token is used, so any view in this window would do; this hides
        // a keyboard left open by the previous screen.
        hideKeyboard(requireView().findViewById<ConstraintLayout>(R.id.resetPasswordHolder))
        requireView().findViewById<TextView>(R.id.cancelLoginTextView).setOnClickListener {
            (activity as LoginActivity).addLoginFragment("", "")
        }
        requireView().findViewById<ImageButton>(R.id.s).setOnClickListener {
            (activity as LoginActivity).addLoginFragment("", "")
        }

        email = requireView().findViewById<EditText>(R.id.userNameEditText)
        // Re-checks the field after every edit so the tint follows its contents; the Boolean
        // returned by isEmpty is ignored here.
        email?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                isEmpty(requireView().findViewById<EditText>(R.id.userNameEditText))
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        requireView().findViewById<Button>(R.id.resetPasswordButton).setOnClickListener {
            // isEmpty returns true for blank or whitespace-only text, so then no request is made
            // and the field only turns red.
            if(!isEmpty(requireView().findViewById<EditText>(R.id.userNameEditText))) {
                // Only a valid e-mail address is sent; anything else goes as an empty string
                val email = if (isEmailValid(requireView().findViewById<EditText>(R.id.userNameEditText).text)) requireView().findViewById<EditText>(
                    R.id.userNameEditText
                ).text.toString() else {
                    ""
                }

                // The trailing lambda, once Api invokes it, tells LoginActivity to show the
                // success fragment; nothing here reacts to a failed request.
                Api.getInstance().resetPassword(
                    email,
                    null
                ) {
                    (activity as LoginActivity).addResetPasswordSuccessFragment()
                }

                // Runs right after the request is handed to Api, before its callback, so the
                // keyboard closes even while the reply is pending.
                hideKeyboard(requireView().findViewById<ConstraintLayout>(R.id.resetPasswordHolder))
            }
        }
    }

    fun isEmailValid(email: CharSequence): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Flag 0 passes no extra options to hideSoftInputFromWindow.
     */
    internal fun hideKeyboard(view: View) {
        val inputMethodManager = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Tints the field green when it has non-blank text, red otherwise; returns true when blank
    internal fun isEmpty(etText: EditText): Boolean {
        // Trims characters at or below space (spaces, tabs, newlines and other control characters)
        // from both ends, as String.trim() does. Example: "  ab " gives "ab", and the tint is green.
        val text = etText.text.toString().trim { it <= ' ' }
        var answer: Boolean = true

        if (text.isNotEmpty()) {
            answer = false
            // context!! throws if the fragment is no longer attached, for example if text changes
            // after detaching.
            etText.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.colorListGreen)
        } else {
            answer = true
            etText.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.colorListRed)
        }

        return answer
    }

    /**
     * Forwards the uri only when a listener is set; while listener is null the call does nothing.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * Callback for interactions in this fragment.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment ResetPasswordFragment.
         */
        @JvmStatic
        fun newInstance() =
            ResetPasswordFragment().apply {
                // The empty bundle makes both getString calls in onCreate return null.
                arguments = Bundle().apply {

                }
            }
    }
}
