/*
 * Collects a payment card's number, expiry, CVV and holder name, formats and colours the fields as
 * the user types, and turns the card into a Stripe token that is then registered through the app's
 * Api. Each field's TextWatcher reformats its own text, colours the field, moves focus to the next
 * field once it is complete, and ends by calling checkAllFieldsValidation. That method rebinds the
 * confirm button after every edit, so a click either reports missing fields or starts
 * saveCardDetails. saveCardDetails parses the expiry, builds the card, requests a token
 * asynchronously and, on the server's success reply, stores the returned card id and calls
 * MainActivity.showStops.
 */
package lt.zalrovio.autopildyk.fragments

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.exception.CardException
import com.stripe.android.model.Card
import com.stripe.android.model.Token

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.helpers.Constants
import lt.zalrovio.autopildyk.helpers.SettingsController
import lt.zalrovio.autopildyk.helpers.SnackBar
import lt.zalrovio.autopildyk.helpers.ToolbarOption
import lt.zalrovio.autopildyk.helpers.Utils

/**
 * Most callbacks look the views up again by id instead of using the four fields below, so both
 * must refer to the same layout ids.
 */
class AddCardFragment : BasicFragment() {
    /**
     * Set once in setupViews, after the view exists; if the layout lacks an id the field stays
     * null and no watcher is attached for it.
     */
    private var creditCardNoEditText: EditText? = null
    private var creditCardCVVEditText: EditText? = null
    private var creditCardNameEditText: EditText? = null
    private var creditCardMonthEditText: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    /**
     * Inflates without attaching to the container (false), leaving the fragment manager to add the
     * view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_card, container, false)
    }

    /**
     * setupViews reads the fragment's view property, which is non-null only after onCreateView has
     * returned, so it cannot run any earlier than here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Hides the soft keyboard of the window that owns the given view; any view in that window will
     * do, and callers pass the root layout.
     */
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Wires one TextWatcher per field; focus is handed on in the order card number, expiry, CVV,
     * holder name.
     */
    private fun setupViews() {
        creditCardNoEditText = view?.findViewById(R.id.cardNoEditText)
        creditCardNoEditText?.let {
            it.addTextChangedListener(object : TextWatcher {
                // Length of the card number text after the previous edit; comparing it with the
                // current length tells a growing text (typing) from a shrinking one (deleting).
                var count: Int = 0

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                // Calling setText here fires this watcher again before the outer call ends; the
                // nested call still sees the old count, matches neither branch, and the outer call
                // then overwrites count with the final length.
                override fun afterTextChanged(s: Editable) {
                    // Insert a space after each group of four digits while typing, drop it again while deleting
                    if (count <= this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.text.toString().length &&
                        (this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.text.toString().length == 4 ||
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.text.toString().length == 9 ||
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.text.toString().length == 14)) {
                        // Typing example: with count 3 and the fourth digit making the text
                        // "1234", the text becomes "1234 " and the cursor is moved to its end,
                        // index 5, so the next digit lands after the space.
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.setText(this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.text.toString() + " ")
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.text?.length?.let {
                            this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.setSelection(
                                it
                            )
                        }
                    } else if (count >= this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.text.toString().length &&
                        (this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.text.toString().length == 4 ||
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.text.toString().length == 9 ||
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.text.toString().length == 14)) {
                        // Deleting example: with "1234 " (count 5), removing the space leaves
                        // "1234"; since 5 >= 4 and the length is 4, the last digit is dropped as
                        // well, giving "123".
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.setText(
                            this@AddCardFragment.view?.findViewById<AppCompatEditText>(
                                R.id.cardNoEditText
                            )?.text.toString().subSequence(
                                0,
                                this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.text.toString().length - 1
                            )
                        )
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.text?.length?.let {
                            this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.setSelection(
                                it
                            )
                        }
                    }

                    // Updated only after the branches above, so that throughout this call count
                    // still holds the length from before the edit.
                    count = this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.text.toString().length

                    // 19 characters is sixteen digits plus the three inserted spaces, the only
                    // length treated as a finished number here.
                    if (count == 19) {
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.backgroundTintList =
                            ContextCompat.getColorStateList(
                                context!!,
                                R.color.colorListGreen
                            )

                        // Moves focus to the expiry field and requests the keyboard for it, so
                        // entry continues without a tap.
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardMonthEditText)?.requestFocus()
                        val imm: InputMethodManager =
                            activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(
                            view?.findViewById<AppCompatEditText>(R.id.cardMonthEditText),
                            InputMethodManager.SHOW_IMPLICIT
                        )
                    } else {
                        // Tints the field red only when it is blank; any other incomplete length
                        // keeps whatever tint the field already had.
                        isEmpty(
                            this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)!!,
                            0
                        )
                    }

                    // Every watcher ends with this call, so the confirm button's click handler
                    // matches the fields as they are after this edit.
                    checkAllFieldsValidation()
                }
            })
        }

        creditCardCVVEditText = view?.findViewById(R.id.cardCVVEditText)
        creditCardCVVEditText?.let {
            it.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                // No reformatting for the CVV: the field is only coloured and, at three
                // characters, hands focus on.
                override fun afterTextChanged(s: Editable) {
                    if (view?.findViewById<AppCompatEditText>(R.id.cardCVVEditText)?.text?.length == 0) {
                        view?.findViewById<AppCompatEditText>(R.id.cardCVVEditText)?.background?.setColorFilter(
                            ContextCompat.getColor(context!!, R.color.colorListRed),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                    // At exactly three characters focus moves to the holder name and the field
                    // turns green; one or two characters leave the colour unchanged.
                    if (view?.findViewById<AppCompatEditText>(R.id.cardCVVEditText)?.text.toString().length == 3) {
                        view?.findViewById<AppCompatEditText>(R.id.cardHolderName)?.requestFocus()
                        val imm: InputMethodManager =
                            activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(
                            view?.findViewById<AppCompatEditText>(R.id.cardHolderName),
                            InputMethodManager.SHOW_IMPLICIT
                        )
                        // This field is coloured through a colour filter on its background, while
                        // the card number and expiry fields use a tint list.
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardCVVEditText)
                            ?.background?.setColorFilter(
                                ContextCompat.getColor(context!!, R.color.colorListGreen),
                                PorterDuff.Mode.SRC_ATOP
                            )
                    }

                    checkAllFieldsValidation()
                }
            })
        }

        creditCardNameEditText = view?.findViewById(R.id.cardHolderName)
        creditCardNameEditText?.let {
            it.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    // Red when empty, green for any other length, including a name made only of
                    // spaces.
                    if (this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardHolderName) != null &&
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardHolderName)?.text?.length == 0) {
                        view?.findViewById<AppCompatEditText>(R.id.cardHolderName)?.background?.setColorFilter(
                            ContextCompat.getColor(context!!, R.color.colorListRed),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    } else {
                        view?.findViewById<AppCompatEditText>(R.id.cardHolderName)?.background?.setColorFilter(
                            ContextCompat.getColor(context!!, R.color.colorListGreen),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }

                    checkAllFieldsValidation()
                }
            })
        }

        creditCardMonthEditText = view?.findViewById(R.id.cardMonthEditText)
        creditCardMonthEditText?.let {
            it.addTextChangedListener(object : TextWatcher {

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                // One character removed (count 1, after 0) at index 2 is the '/' of "MM/"; this
                // check runs before the deletion is applied to the text.
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    // Deleting the '/' separator also removes the second month digit
                    if (count == 1 && after == 0 && start == 2) {
                        // Without this branch, removing the slash from "12/" would leave two
                        // characters, and afterTextChanged would at once append the slash again,
                        // so the user could not delete past it.
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardMonthEditText)
                            ?.setText(this@AddCardFragment.view?.findViewById<AppCompatEditText>(
                                R.id.cardMonthEditText
                            )?.text.toString().substring(0, 1))
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardMonthEditText)?.text?.length?.let {
                            this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardMonthEditText)
                                ?.setSelection(
                                    it
                                )
                        }
                    }
                }

                override fun afterTextChanged(s: Editable) {
                    // Once two month digits are present, for example "07", the text becomes "07/"
                    // with the cursor at the end; the re-entrant call sees length 3 and changes
                    // nothing.
                    if (this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardMonthEditText)?.text?.length == 2) {
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardMonthEditText)
                            ?.setText("${this@AddCardFragment.view?.findViewById<AppCompatEditText>(
                                R.id.cardMonthEditText
                            )?.text}/")
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardMonthEditText)?.text?.length?.let {
                            this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardMonthEditText)
                                ?.setSelection(
                                    it
                                )
                        }
                    }
                    // Five characters means "MM/YY" is complete. The month value is not
                    // range-checked here; an invalid month comes back from Stripe as
                    // invalid_expiry_month and reddens this field.
                    if (this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardMonthEditText)?.text?.length == 5) {
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardCVVEditText)?.requestFocus()
                        val imm: InputMethodManager =
                            activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(
                            view?.findViewById<AppCompatEditText>(R.id.cardCVVEditText),
                            InputMethodManager.SHOW_IMPLICIT
                        )

                        // Unlike the CVV and name fields, the expiry is never tinted red by its
                        // own watcher, only by wrongInput after a failed request.
                        this@AddCardFragment.view?.findViewById<AppCompatEditText>(R.id.cardMonthEditText)?.backgroundTintList =
                            ContextCompat.getColorStateList(
                                context!!,
                                R.color.colorListGreen
                            )
                    }

                    // Keeps the confirm listener matching the expiry just entered, which
                    // saveCardDetails depends on when it slices the text.
                    checkAllFieldsValidation()
                }
            })
        }
    }

    /**
     * Returns true when the text, after stripping characters up to and including the space from
     * both ends, is no longer than length; with length 0 that means blank, so "   " counts as
     * empty.
     */
    private fun isEmpty(etText: EditText, length: Int): Boolean {
        // Trim whitespace from both ends
        return if (etText.text.toString().trim { it <= ' ' }.length > length) {
            false
        } else {
            // A blank result also tints the field red; a non-blank one leaves the tint untouched.
            etText.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.colorListRed)
            true
        }
    }

    /**
     * Instead of enabling or disabling the button, this swaps its click listener; because every
     * field's watcher calls it after each edit, the listener bound last matches the latest field
     * contents.
     */
    private fun checkAllFieldsValidation() {
        // All four must hold: expiry exactly 5 characters, card number at least 15 characters with
        // spaces counted, holder name non-empty or absent from the layout, and CVV exactly 3
        // characters. For example "4242 4242 4242 4" (16 characters) already passes the number
        // check.
        if (view?.findViewById<AppCompatEditText>(R.id.cardMonthEditText)?.text?.length == 5 &&
            ((view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.text?.length ?: 0) >= 15)
            && (view?.findViewById<AppCompatEditText>(R.id.cardHolderName) == null ||
                    view?.findViewById<AppCompatEditText>(R.id.cardHolderName)?.text?.length != 0) &&
            view?.findViewById<AppCompatEditText>(R.id.cardCVVEditText)?.text?.length == 3
        ) {
            // Bound only while the checks pass, so saveCardDetails runs only when the expiry has
            // five characters and its fixed-index slices are in range.
            view?.findViewById<Button>(R.id.confirmButton)?.setOnClickListener {
                view?.findViewById<ConstraintLayout>(R.id.addCardHolder)?.let { it1 -> hideKeyboard(it1) }

                // With no network the click ends after the error snackbar and no token is
                // requested.
                if(!Utils.isNetworkAvailable(context)) {
                    SnackBar.instance.showError(R.string.no_internet)
                    return@setOnClickListener
                }
                saveCardDetails()
            }
        } else {
            // Any failing check leads to the same generic message.
            view?.findViewById<Button>(R.id.confirmButton)?.setOnClickListener {
                view?.findViewById<ConstraintLayout>(R.id.addCardHolder)?.let { it1 -> hideKeyboard(it1) }
                SnackBar.instance.showError(getString(R.string.add_card_please_fill_all_fields))
            }
        }
    }

    /**
     * Reached only from the listener bound for valid fields; expiry parts that fail to parse fall
     * back to 0 and are passed to Stripe as they are.
     */
    private fun saveCardDetails() {
        val cardNO = view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.text?.toString()
        // Characters 0 and 1 of "MM/YY" give the month, so "07/26" yields 7.
        val cardMonth =
            view?.findViewById<AppCompatEditText>(R.id.cardMonthEditText)?.text?.subSequence(
                0,
                2
            )?.toString()?.toIntOrNull() ?: 0
        // Characters 3 and 4 get a "20" prefix, so "07/26" yields 2026; if the view is gone the
        // string becomes "20null", which does not parse and gives 0.
        val cardYear =
            "20${view?.findViewById<AppCompatEditText>(R.id.cardMonthEditText)?.text?.subSequence(
                3,
                5
            )}".toIntOrNull() ?: 0
        val cardCVV = view?.findViewById<AppCompatEditText>(R.id.cardCVVEditText)?.text?.toString()
        val cardName = view?.findViewById<AppCompatEditText>(R.id.cardHolderName)?.text?.toString()

        // The number passed here still contains the spaces inserted while typing.
        val card = Card.create(cardNO, cardMonth, cardYear, cardCVV)

        // Rebuilt through the builder to add the holder name, copying number, month, year and CVC
        // from the created card.
        val cardToSave = Card.Builder(
            card.number,
            card.expMonth,
            card.expYear,
            card.cvc
        )
            .name(cardName)
            .build()

        // Uses the publishable key from Constants; the token request below does not block and
        // replies through the callback object.
        val stripe = Stripe(
            requireContext(),
            Constants.STRIPE_PUBLISHABLE_KEY
        )
        // The replies can arrive after this screen has left its activity, so the card id is saved
        // through the application's context.
        val appContext = requireContext().applicationContext

        stripe.createToken(
                cardToSave,
                object : ApiResultCallback<Token> {
                    // Stripe could not create a token; known card error codes redden the matching
                    // field before the message is shown.
                    override fun onError(error: Exception) {
                        val localizedMessage = error.localizedMessage
                        // Only a CardException is checked for these codes; other codes and other
                        // exception types just show the message.
                        if(error is CardException)
                        {
                            when(error.code) {
                                "invalid_expiry_month" -> wrongInput("date")
                                "incorrect_number" -> wrongInput("card")
                                "invalid_expiry_year" -> wrongInput("date")
                            }
                        }

                        view?.findViewById<ConstraintLayout>(R.id.addCardHolder)?.let { it1 ->
                            hideKeyboard(it1)
                        }

                        SnackBar.instance.showError(localizedMessage)
                    }

                    // Only the token id, not the card data, is sent on to the app's own server.
                    override fun onSuccess(token: Token) {
                        val tokenString = token.id
                        (activity as? MainActivity)?.showLoading("Kortelės pridėjimas vyksta")
                        // The first lambda handles success and the second the error body; both
                        // hide the loading indicator shown above. Calls through activity as?
                        // MainActivity are skipped once the fragment is no longer in a
                        // MainActivity.
                        Api.instance.addNewStripeCard(
                            tokenString,
                            { card ->
                                (activity as? MainActivity)?.hideLoading()
                                // Stores the returned card id under the "detail" key.
                                SettingsController.save("detail", card?.id, appContext)

                                (activity as? MainActivity)?.showStops()
                                // The success text is shown through the same showError call that
                                // the failure paths use.
                                SnackBar.instance.showError(R.string.add_card_success_snack)
                            }, { errorBody ->
                                when(errorBody?.declined_code) {
                                    "card_declined" -> wrongInput("card")
                                    "expired_card" -> wrongInput("card")
                                    "incorrect_cvc" -> wrongInput("cvc")
                                }

                                (activity as? MainActivity)?.hideLoading()
                                // The server's declined codes are mapped to fields like the Stripe
                                // codes above; a missing message falls back to "Oops".
                                SnackBar.instance.showError(errorBody?.message ?: "Oops")
                            }
                        )
                    }
                }
            )
    }

    /**
     * Reddens one field by key: "card" the number, "cvc" the CVV, "date" the expiry; any other key
     * does nothing.
     */
    fun wrongInput(input: String) {
        when(input) {
            "card" ->  view?.findViewById<AppCompatEditText>(R.id.cardNoEditText)?.background?.setColorFilter(ContextCompat.getColor(context!!, R.color.colorListRed), PorterDuff.Mode.SRC_ATOP)
            "cvc" ->  view?.findViewById<AppCompatEditText>(R.id.cardCVVEditText)?.background?.setColorFilter(ContextCompat.getColor(context!!, R.color.colorListRed), PorterDuff.Mode.SRC_ATOP)
            "date" ->  view?.findViewById<AppCompatEditText>(R.id.cardMonthEditText)?.background?.setColorFilter(ContextCompat.getColor(context!!, R.color.colorListRed), PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * Runs on every resume, so the toolbar title and back option are set again when the user
     * returns to this screen.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setupNavigationBar("Nauja mokėjimo kortelė", ToolbarOption.BACK)
    }

    companion object {
        const val TAG = "AddCardFragment"

        @JvmStatic
        fun newInstance(): AddCardFragment = AddCardFragment().apply {
            arguments = Bundle().apply { }
        }
    }
}
