/*
 * Runs a screen where the user enters the current password and a new one twice, then sends the
 * change to the server. Fields in the shared checkedFields set are re-tinted on every text change:
 * green when they hold non-blank text, red when blank. The old-password field is in the set from
 * the start, and other fields join when first touched, so a field not yet touched keeps its
 * default look. On submit, a mismatch between the two new-password fields is shown as an error.
 * Otherwise Api.changePassword runs, and its callback reports success and leaves the screen.
 */
package lt.zalrovio.autopildyk.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.helpers.SnackBar
import lt.zalrovio.autopildyk.helpers.ToolbarOption

/**
 * Keys read in onCreate; newInstance stores neither, so param1 and param2 stay null.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ChangePasswordFragment : BasicFragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Fields validated at least once; it grows on touch and never shrinks, and being a set it
     * holds a field only once however often it is touched.
     */
    private val checkedFields: HashSet<EditText> = HashSet()
    private var oldPass: EditText? = null
    private var newPass: EditText? = null
    private var newPassRepeat: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.setupNavigationBar(null, ToolbarOption.BACK)
        oldPass = requireView().findViewById(R.id.oldPassEditText)
        oldPass?.requestFocus()


        // Seeds the set with the old-password field (the same view as oldPass) so its typing is
        // validated from the start, and tints it green before any input.
        checkedFields.add(requireView().findViewById<EditText>(R.id.oldPassEditText))
        oldPass?.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorListGreen)

        // Each text watcher calls check(), so an edit in one field re-tints every checked field,
        // not just the edited one.
        oldPass?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                check()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                /*
                 * Not required
                 */
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                /*
                 * Not required
                 */
            }
        })


        newPass = requireView().findViewById(R.id.newPassEditText)
        newPass?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                check()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                /*
                 * Not required
                 */
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                /*
                 * Not required
                 */
            }
        })


        newPassRepeat = requireView().findViewById(R.id.newPassRepeatEditText)
        newPassRepeat?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                check()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                /*
                 * Not required
                 */
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                /* Not required */
            }
        })


        val button: Button? = requireView().findViewById(R.id.changePasswordButton)
        button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Compares the raw text without trimming, so "abc " and "abc" count as different.
                if (requireView().findViewById<EditText>(R.id.newPassEditText)?.text.toString() != requireView().findViewById<EditText>(R.id.newPassRepeatEditText)?.text.toString()) {
                    requireView().findViewById<EditText>(R.id.newPassRepeatEditText).backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorListRed)
                    SnackBar.getInstance().showError(getString(R.string.change_password_repeat_does_not_match))
                } else {
                    // Sends old and new password; the lambda is the result callback, which shows
                    // the success message and then pops this screen through onBackPressed, skipped
                    // by activity?.apply if the fragment has no activity by then.
                    Api.getInstance().changePassword(requireView().findViewById<EditText>(R.id.oldPassEditText)?.text.toString(), requireView().findViewById<EditText>(R.id.newPassEditText)?.text.toString()) {
                        SnackBar.getInstance().showError(R.string.change_password_success_title)

                        activity?.apply {
                            onBackPressed()
                        }

                    }

                    // The keyboard is hidden right after the request is issued, without waiting
                    // for the callback.
                    val holder = requireView().findViewById<ConstraintLayout>(R.id.changePasswordHolder)
                    holder?.let { it1 -> it1.hideKeyboard() }
                }
            }
        })


        /*
         * User interactions
         */


        requireView().findViewById<EditText>(R.id.oldPassEditText)?.setOnTouchListener { _, _ ->
            check(requireView().findViewById(R.id.oldPassEditText))
            // After re-checking, the touched field is forced green, so a blank field just tapped
            // stays green until its text changes and check() turns it red.
            requireView().findViewById<EditText>(R.id.oldPassEditText).backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorListGreen)

            // Returning false leaves the touch unconsumed, so the EditText still handles focus and
            // cursor placement.
            return@setOnTouchListener false
        }


        requireView().findViewById<EditText>(R.id.newPassEditText)?.setOnTouchListener { _, _ ->
            check(requireView().findViewById(R.id.newPassEditText))
            requireView().findViewById<EditText>(R.id.newPassEditText).backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorListGreen)

            return@setOnTouchListener false
        }


        requireView().findViewById<EditText>(R.id.newPassRepeatEditText)?.setOnTouchListener { _, _ ->
            check(requireView().findViewById(R.id.newPassRepeatEditText))
            requireView().findViewById<EditText>(R.id.newPassRepeatEditText).backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorListGreen)

            return@setOnTouchListener false
        }
    }

    /**
     * Registers the field, then re-validates every registered field, including ones touched
     * earlier.
     */
    private fun check(edit: EditText) {
        checkedFields.add(edit)

        for (edt in checkedFields) {
            isEmpty(edt, 0)
        }

    }

    /**
     * Re-validates only registered fields; a field never touched is left untinted.
     */
    private fun check() {
        for (edt in checkedFields) {
            isEmpty(edt, 0)
        }
    }

    /**
     * Extension on any view; hides the soft keyboard for the window this view is attached to.
     */
    fun View.hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * Tints green and returns false when the trimmed text is longer than length, otherwise red and
     * true. With length 0: "  ab " trims to "ab", 2 > 0, green; "   " trims to empty, 0 is not >
     * 0, red.
     */
    private fun isEmpty(etText: EditText, length: Int): Boolean {
        // Trim leading and trailing characters up to and including the space character
        val trimmed = etText.text.toString().trim { it <= ' ' }
        if (trimmed.length > length) {
            etText.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorListGreen)
            return false
        } else {
            etText.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorListRed)
        }

        return true
    }

    /**
     * Forwards to listener only when one is set; with null it does nothing.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Builds the fragment with an empty arguments Bundle, which onCreate reads without finding
         * either key.
         */
        @JvmStatic
        fun newInstance() =
                ChangePasswordFragment().apply {
                    arguments = Bundle()
                }
    }
}
