/*
 * Login screen that pre-fills the user name and password from its arguments, tints each field red
 * or green as it is edited, and submits the credentials through the Api singleton when the login
 * button is pressed. The user name field is sent as an e-mail when it matches the e-mail pattern
 * and as a phone number otherwise. On success the credentials and returned user id are saved
 * through SettingsController, RESULT_OK is set and the host activity finishes. Registration and
 * password reset are delegated to LoginActivity, and cancel simply finishes. All wiring uses
 * requireView, so it must happen in onViewCreated, after onCreateView has inflated the layout.
 */
package lt.zalrovio.autopildyk.fragments

import android.app.Activity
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
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.LoginActivity
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.helpers.SettingsController
import lt.zalrovio.autopildyk.helpers.SnackBar

class LoginFragment : Fragment() {
    private var userName: String? = null
    private var userPass: String? = null
    private var email:EditText ?=  null
    private var password:EditText?=null
    private var validEmail:String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            userName = it.getString(ARG_USER_NAME)
            userPass = it.getString(ARG_USER_PASSWORD)
        }
    }

    /**
     * Hides the soft keyboard whenever either input field loses focus, using the window token of
     * the field that fired the listener.
     */
    private fun setupFocusChanged() {

        requireView()
            .findViewById<EditText>(R.id.userNameEditText)
            ?.setOnFocusChangeListener { v, _ ->
                if (!requireView()
                        .findViewById<EditText>(R.id.userNameEditText)
                        .isFocused
                ) {
                    hideKeyboard(v)
                }
            }
        requireView()
            .findViewById<EditText>(R.id.userPasswordEditText)
            ?.setOnFocusChangeListener { v, _ ->
                if (!requireView()
                        .findViewById<EditText>(R.id.userPasswordEditText)
                        .isFocused
                ) {
                    hideKeyboard(v)
                }
            }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFocusChanged()
        requireView().findViewById<EditText>(R.id.userNameEditText).requestFocus()
        // Requires the fragment to be built through newInstance, since the arguments bundle is
        // dereferenced with !! and a missing bundle would crash here.
        if (arguments!!.getString(ARG_USER_NAME) != "") {
            requireView().findViewById<EditText>(R.id.userNameEditText).setText(arguments!!.getString(ARG_USER_NAME))
        }
        if (arguments!!.getString(ARG_USER_PASSWORD) != "") {
            requireView().findViewById<EditText>(R.id.userPasswordEditText).setText(arguments!!.getString(
                ARG_USER_PASSWORD))
        }
        // Runs after the pre-fill, so the text watchers added inside do not fire for the initial
        // values and the fields start untinted.
        initializeUI()

        // The host must be a LoginActivity, otherwise the cast throws when the button is tapped.
        requireView().findViewById<Button>(R.id.registrationButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as LoginActivity).addRegistrationFragment()
            }
        })

        requireView().findViewById<TextView>(R.id.cancelLoginTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.finish()
            }
        })
        requireView().findViewById<Button>(R.id.passwordResetButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as LoginActivity).addResetPasswordFragment()
            }
        })
    }

    private fun initializeUI() {

        email = requireView().findViewById(R.id.userNameEditText)
        email?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Re-checks the field on every edit only for its tint side effect; the boolean
                // result is discarded.
                isEmpty(requireView().findViewById(R.id.userNameEditText))
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        password = requireView().findViewById(R.id.userPasswordEditText)
        password?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                isEmpty(requireView().findViewById(R.id.userPasswordEditText))
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        requireView().findViewById<Button>(R.id.loginButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The keyboard is hidden through the root layout's window token, which works
                // whichever field currently has focus.
                val hideRootView = requireView().findViewById<ConstraintLayout>(R.id.loginHolder)
                hideKeyboard(hideRootView)

                // Because && short-circuits, a blank user name skips the password check, so the
                // password field is not re-tinted in that case.
                if (!isEmpty(requireView().findViewById(R.id.userNameEditText)) && !isEmpty(requireView().findViewById(R.id.userPasswordEditText)) ) {
                    var currentUserEmail=""
                    var currentUserPhone=""
                    // The user name field accepts either an e-mail address or a phone number
                    val userNameEntered = requireView().findViewById<EditText>(R.id.userNameEditText).text
                    // Text matching Patterns.EMAIL_ADDRESS is sent as the email with an empty
                    // phone, while anything else, such as a plain digit string, goes as the phone
                    // with an empty email, so exactly one of the two is non-empty.
                    if (isEmailValid(userNameEntered)) {
                        currentUserEmail = requireView().findViewById<EditText>(R.id.userNameEditText)?.text.toString()
                    } else {
                        currentUserPhone = requireView().findViewById<EditText>(R.id.userNameEditText)?.text.toString()
                    }
                    val currentUserPassword = requireView().findViewById<EditText>(R.id.userPasswordEditText)?.text.toString()

                    // The first lambda runs on success and receives the user id used below.
                    Api.getInstance().login(currentUserEmail,currentUserPhone, currentUserPassword,
                        { id->
                            this@LoginFragment.context?.let {
                                // ifEmpty turns the unused identifier into null, so it is saved as
                                // null rather than as an empty string.
                                SettingsController.save("email", currentUserEmail.ifEmpty { null }, it)
                                SettingsController.save("phone", currentUserPhone.ifEmpty { null }, it)
                                SettingsController.save("password", requireView().findViewById<EditText>(R.id.userPasswordEditText)?.text.toString(), it)
                                SettingsController.save("userId", id, it)
                            }
                            // RESULT_OK tells the launching activity that login succeeded before
                            // this screen closes.
                            activity?.setResult(Activity.RESULT_OK)
                            activity?.finish()
                        },
                        {
                        }
                    )
                }
                else {
                    // Shown when either field is blank after trimming.
                    SnackBar.getInstance().showError(getString(R.string.login_please_fill_all_fields))
                }
            }
        })
    }


    /**
     * The whole text must match the e-mail pattern; an address embedded in other text does not
     * count.
     */
    fun isEmailValid(email:CharSequence): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }


    fun hideKeyboard(v: View) {
        val imm = v.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * Returns true when the field holds only characters at or below the space character, for
     * example "   ", and tints it red; otherwise it tints it green and returns false. It therefore
     * both validates and changes the UI.
     */
    fun isEmpty(etText: EditText): Boolean {
        // Trim whitespace from both ends before checking for content
        return if (etText.text.toString().trim { it <= ' ' }.isEmpty()) {
            etText.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorListRed)
            true
        }
        else {
            etText.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorListGreen)
            false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onResume() {

        super.onResume()
    }

    companion object {
        /**
         * Creates a new instance of this fragment with the given
         * user name and password prefilled.
         *
         * @param userName User name shown in the user name field.
         * @param userPass Password shown in the password field.
         * @return A new instance of LoginFragment.
         */

        private const val ARG_USER_NAME = "param1"
        private const val ARG_USER_PASSWORD = "param2"

        /**
         * Both values go into the arguments bundle, so they survive fragment recreation and are
         * read back in onCreate and onViewCreated.
         */
        fun newInstance(userName: String, userPass: String) =
            LoginFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_USER_NAME, userName)
                    putString(ARG_USER_PASSWORD, userPass)
                }
            }
    }
}
