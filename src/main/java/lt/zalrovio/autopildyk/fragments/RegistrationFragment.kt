/*
 * Registration form that validates input live and sends a registration request. Text watchers tint
 * the email, phone and password fields green or red as the user types. Focus listeners hide the
 * keyboard when a field loses focus. The register button checks lengths, matching passwords, the
 * phone prefix and the privacy checkbox. It then calls Api.registration with the email, the phone
 * number prefixed by the picked country code, and the password. Its completion callback returns to
 * the login form prefilled with the entered email and password.
 */
package lt.zalrovio.autopildyk.fragments

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.hbb20.CountryCodePicker
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.LoginActivity
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.helpers.SnackBar

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


/**
 * A simple [Fragment] subclass.
 * Use the [RegistrationFragment.newInstance] factory method to
 * create an instance of this fragment.
 * That fragment shows registration screen UI and handles data validation/registration requests.
 */
class RegistrationFragment : Fragment() {

    /**
     * Read from arguments in onCreate; newInstance supplies an empty Bundle, so both stay null.
     */
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    /**
     * Field references filled in by initializeUI when the text watchers are attached.
     */
    private var pass: EditText? = null
    private var pass2: EditText? = null
    private var email: EditText? = null
    private var phone: EditText? = null
    /**
     * Holds the last email text that matched the email pattern, or null when the current text does
     * not match.
     */
    private var validEmail : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_registration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after the view exists, because every listener it installs looks fields up through
        // requireView.
        setupFocusChanged()
        if (context != null) {
            // Gives the country picker the green tint, as if already valid.
            view.findViewById<CountryCodePicker>(R.id.ccp)?.backgroundTintList =
                    ContextCompat.getColorStateList(
                            context!!,
                            R.color.colorListGreen
                    )
        }
        val passLayout = requireView().findViewById<ConstraintLayout>(R.id.registrationHolder)
        // Hides any keyboard left open from the previous screen.
        hideKeyboard(passLayout)

        initializeUI()

        val textView: TextView = requireView().findViewById(R.id.privacyPolicyTextView)
        textView?.run {
            // Relies on the TextView's text containing this exact phrase; the span positions come
            // from indexOf.
            setHighLightedText(textView, "naudojimosi sąlygomis ir taisyklėmis")
        }

        requireView().findViewById<TextView>(R.id.cancelLoginTextView).setOnClickListener {
            (activity as LoginActivity).addLoginFragment("","")
        }

        requireView().findViewById<AppCompatImageView>(R.id.backToLoginArrowButton).setOnClickListener {
            (activity as LoginActivity).addLoginFragment("","")
        }

        requireView().findViewById<Button>(R.id.registerButton).setOnClickListener {
            val etText = requireView().findViewById<EditText>(R.id.userNameEditText)
            // These calls only tint short fields red: the name needs at least 1 non-blank
            // character, the phone at least 6 and both passwords at least 7. The later checks run
            // whatever these return.
            isEmpty(etText, 0)
            val etText3 = requireView().findViewById<EditText>(R.id.userPhoneEditText)
            isEmpty(etText3, 5)
            val etText4 = requireView().findViewById<EditText>(R.id.userPasswordEditText)
            isEmpty(etText4, 6)
            val etText5 = requireView().findViewById<EditText>(R.id.userPasswordRepeatEditText)
            isEmpty(etText5, 6)
            // Passwords must match exactly, with no trimming. A mismatch turns the repeat field
            // red and stops here.
            if (!requireView().findViewById<EditText>(R.id.userPasswordEditText).text.toString().equals(requireView().findViewById<EditText>(R.id.userPasswordRepeatEditText).text.toString())) {

                requireView().findViewById<EditText>(R.id.userPasswordRepeatEditText)?.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.colorListRed)

                SnackBar.getInstance().showError("Slaptažodžiai nesutampa")
                return@setOnClickListener
            } else {
                val phone = requireView().findViewById<EditText>(R.id.userPhoneEditText)?.text.toString()
               // An empty phone number ends the handler with no message.
               if (phone.isNotEmpty()) {
                    // Numbers in the leading-8 form are rejected and the user is asked for the
                    // international form instead.
                    if (phone.startsWith("8")) {
                        SnackBar.getInstance().showError("Prašome įvesti telefono numerį pradedant +370")
                        requireView().findViewById<EditText>(R.id.userPhoneEditText)?.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.colorListRed)
                        return@setOnClickListener
                    } else {
                        requireView().findViewById<EditText>(R.id.userPhoneEditText)?.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.colorListGreen)
                        if (requireView().findViewById<CheckBox>(R.id.privacyCheckBox).isChecked) {
                            // Debounce: a click within 1000 ms of the last request actually sent
                            // is ignored. mLastClickTime only moves when a request goes out.
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                // Time is not over, do nothing
                                return@setOnClickListener
                            }
                            mLastClickTime = SystemClock.elapsedRealtime()
                            // The phone is sent as "+" plus the picked country code plus the typed
                            // digits. For example, 370 and "61234567" become "+37061234567". The
                            // trailing lambda re-enables the button, opens login prefilled with
                            // the email and password, and shows the success snack.
                            Api.getInstance().registration(requireView().findViewById<EditText>(R.id.userNameEditText).text.toString(),"+" + requireView().findViewById<CountryCodePicker>(R.id.ccp)?.selectedCountryCode + requireView().findViewById<EditText>(R.id.userPhoneEditText)?.text,requireView().findViewById<EditText>(R.id.userPasswordEditText).text.toString()
                            ) {
                                requireView().findViewById<Button>(R.id.registerButton)?.isEnabled = true
                                (activity as LoginActivity).addLoginFragment(requireView().findViewById<EditText>(R.id.userNameEditText).text.toString(),
                                        requireView().findViewById<EditText>(R.id.userPasswordEditText).text.toString())
                                SnackBar.getInstance().showCustomSnack(getString(R.string.registration_successful))
                            }
                            // The keyboard is hidden right after the request is issued, without
                            // waiting for the callback.
                            val passLayout = requireView().findViewById<ConstraintLayout>(R.id.registrationHolder)
                            hideKeyboard(passLayout)
                        } else {
                            // Registration is not sent unless the privacy checkbox is ticked.
                            SnackBar.getInstance().showError(getString(R.string.registration_snack_checkbox_required))
                        }
                    }
                }
            }
        }
    }

    /**
     * elapsedRealtime of the last sent registration request, starting at 0.
     */
    private var mLastClickTime: Long = 0

    /**
     * Installs the same listener on four fields: when the field reports it is no longer focused,
     * the keyboard is hidden using that field's window token.
     */
    private fun setupFocusChanged() {
        val phoneEditText = requireView().findViewById<EditText>(R.id.userPhoneEditText)
        phoneEditText?.let{
            it.setOnFocusChangeListener{viewitem, _ ->
                val focus = requireView().findViewById<EditText>(R.id.userPhoneEditText).isFocused
                if (focus == false) {
                    hideKeyboard(viewitem)
                }
            }
        }

        val nameEditText = requireView().findViewById<EditText>(R.id.userNameEditText)
        nameEditText?.let{
            it.setOnFocusChangeListener{viewitem, _ ->
                val focus = requireView().findViewById<EditText>(R.id.userNameEditText).isFocused
                if (focus == false) {
                    hideKeyboard(viewitem)
                }
            }
        }

        val passEditText = requireView().findViewById<EditText>(R.id.userPasswordEditText)
        passEditText?.let{
            it.setOnFocusChangeListener{viewitem, _ ->
                val focus = requireView().findViewById<EditText>(R.id.userPasswordEditText).isFocused
                if (focus == false) {
                    hideKeyboard(viewitem)
                }
            }
        }

        val passRepeatEditText = requireView().findViewById<EditText>(R.id.userPasswordRepeatEditText)
        passRepeatEditText?.let{
            it.setOnFocusChangeListener{viewitem, _ ->
                val focus = requireView().findViewById<EditText>(R.id.userPasswordRepeatEditText).isFocused
                if (focus == false) {
                    hideKeyboard(viewitem)
                }
            }
        }
    }

    /**
     * Installs live validators. Each one reacts only in afterTextChanged and recolours its own
     * field.
     */
    private fun initializeUI() {

        pass = requireView().findViewById(R.id.userPasswordEditText)
        pass?.let{
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    val etText = requireView().findViewById<EditText>(R.id.userPasswordEditText)
                    // The password turns green once it has more than 6 trimmed characters, and red
                    // otherwise.
                    isPhoneEmpty(etText, 6)

                }
            })
        }

        pass2 = requireView().findViewById(R.id.userPasswordRepeatEditText)
        pass2?.let{
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    // Compares only when the repeat field changes, so editing the first password
                    // afterwards leaves the repeat field's colour as it was.
                    if (requireView().findViewById<EditText>(R.id.userPasswordEditText).text.toString().equals(requireView().findViewById<EditText>(R.id.userPasswordRepeatEditText).text.toString())) {
                        requireView().findViewById<EditText>(R.id.userPasswordRepeatEditText)?.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.colorListGreen)
                    }
                    else {
                        requireView().findViewById<EditText>(R.id.userPasswordRepeatEditText)?.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.colorListRed)
                    }
                }
            })
        }

        email = requireView().findViewById(R.id.userNameEditText)
        email?.let{
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    val etText = requireView().findViewById<EditText>(R.id.userNameEditText)
                    // Checks the email against Android's EMAIL_ADDRESS pattern and updates
                    // validEmail.
                    isValidEmail(etText)

                }
            })
        }

        phone =  requireView().findViewById(R.id.userPhoneEditText)
        phone?.let{
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    val etText = requireView().findViewById<EditText>(R.id.userPhoneEditText)
                    // The phone turns green once it has more than 5 trimmed characters.
                    isPhoneEmpty(etText, 5)
                }
            })
        }
    }

    /**
     * Tints red and clears validEmail on a mismatch, or tints green and stores the text on a
     * match.
     */
    fun isValidEmail(edt: EditText) {
        if (!isEmailValid(edt.text.toString()))
        {
            edt?.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.colorListRed
            )
            validEmail= null
            return
        }
        else {
            edt?.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.colorListGreen
            )
            validEmail = edt.text.toString()
            return
        }
    }

    private fun isEmailValid(email: CharSequence): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(
                Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
                view.windowToken, 0)
    }


    /**
     * Trims characters up to ' ', which covers spaces and control characters. It returns true and
     * tints red when the trimmed length is at most length. For example, "  abc " with 5 trims to 3
     * and turns red. It never tints green.
     */
    fun isEmpty(etText: EditText, length: Int): Boolean {
        if (etText.text.toString().trim { it <= ' ' }.length > length) {
            return false
        }
        else {
            etText?.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.colorListRed)
            return true
        }
    }

    /**
     * Same threshold as isEmpty, but it also tints green when the check passes, which suits live
     * typing.
     */
    private fun isPhoneEmpty(etText: EditText, length: Int): Boolean {
        if (etText.text.toString().trim { it <= ' ' }.length > length) {
            etText?.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.colorListGreen)
            return false

        }
        else {
            etText?.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.colorListRed)
            return true
        }
    }

    /**
     * Underlines the first occurrence of the phrase and makes it clickable. A click fetches
     * settings and opens a text screen with registrationInfoText.
     */
    private fun setHighLightedText(tv: TextView, textToHighlight: String) {
        val tvt = tv.text.toString()
        var ofe = tvt.indexOf(textToHighlight, 0)
        val wordToSpan = SpannableString(tv.text)
        val clickable = object: ClickableSpan() {

            override fun onClick(view: View) {
                Api.getInstance().getSettings(){ settings ->
                    val str = settings?.registrationInfoText
                    (activity as LoginActivity).addTextFragment(str)
                }
            }
        }
        wordToSpan.setSpan(UnderlineSpan(), ofe, ofe + textToHighlight.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        wordToSpan.setSpan(clickable, ofe, ofe + textToHighlight.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tv.isClickable = true
        // Called with the whole text as str, so its span covers everything. It also installs
        // LinkMovementMethod, which ClickableSpan needs to receive taps.
        makeTextLink(tv, tvt, true, Color.parseColor("#FFFFFF"))

        // Replaces the text with wordToSpan, so the spans shown are the underline and the
        // settings-opening click span.
        tv.text = wordToSpan
    }

    /**
     * Spans the first occurrence of str with a click handler that runs action if given. The span
     * is drawn with the requested underline and colour, falling back to the current text colour
     * when color is null.
     */
    private fun makeTextLink(textView: TextView, str: String, underlined: Boolean, color: Int?, action: (() -> Unit)? = null) {

        val spanableString = SpannableString(textView.text)
        val _color: Int = color ?: textView.currentTextColor
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                if (action != null) {
                    action.invoke()

                }
            }

            override fun updateDrawState(drawState: TextPaint) {
                super.updateDrawState(drawState)
                drawState.isUnderlineText = underlined
                drawState.color = _color
            }
        }

        val startIndexOfLink = spanableString.indexOf(str)
        spanableString.setSpan(clickableSpan,
                startIndexOfLink,
                startIndexOfLink + str.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spanableString
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT // prevent TextView change background when highlight
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment RegistrationFragment.
         */
        @JvmStatic
        fun newInstance() =
                RegistrationFragment().apply {
                    // An empty Bundle keeps arguments non-null, so onCreate's read runs and yields
                    // nulls.
                    arguments = Bundle()
                }
    }
}
