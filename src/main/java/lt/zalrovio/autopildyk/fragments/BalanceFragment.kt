/*
 * Lets the user top up an account balance by typing an amount, paid either by card or through a
 * bank payment page. newInstance stores the mode flag in the arguments, onCreate reads it back,
 * and onViewCreated shows one of two buttons and wires their clicks. In card mode a valid click
 * shows CheckoutApproveFragment in the checkoutFLYT container, and its OK result calls
 * payWithCard, which sends the amount in cents and the saved card detail to Api and, on the second
 * callback, swaps in CheckoutSuccessFragment. In the other mode a click builds a payment URL
 * holding the session token and amount in cents and asks the parent BalanceMainFragment to open
 * it.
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
import kotlinx.android.synthetic.main.fragment_balance.*
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.helpers.SettingsController
import lt.zalrovio.autopildyk.helpers.SnackBar
import lt.zalrovio.autopildyk.helpers.ToolbarOption
import lt.zalrovio.autopildyk.helpers.Utils

private const val ARG_PAYMENT_WITH_CARD = "card"

private const val ARG_PARAM2 = "param2"

private const val REQUEST_CODE_CHECKOUT = 15

private const val REQUEST_CODE_CHECKOUT_BRAINTREE = 22

class BalanceFragment : BasicFragment(), CheckoutApproveFragment.OnSelectionListener {
    /**
     * Receives the answer from the CheckoutApproveFragment that bankClickListener put in
     * checkoutFLYT. OK starts the card payment, CANCEL pops that fragment off the child back
     * stack, and any other result does nothing.
     */
    override fun OnSelectionListener(result: CheckoutApproveFragment.RESULT) {
        when (result) {
            CheckoutApproveFragment.RESULT.OK -> {
                payWithCard()
            }
            CheckoutApproveFragment.RESULT.CANCEL -> {
                childFragmentManager.popBackStackImmediate()
            }

            else -> { }
        }
    }

    private var listener: OnFragmentInteractionListener? = null
    /**
     * Stays null when the fragment has no arguments, and onViewCreated then treats it like false
     * and shows the bank page button.
     */
    private var paymentWithCard: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getBoolean falls back to false when the key is missing.
            paymentWithCard = it.getBoolean(ARG_PAYMENT_WITH_CARD)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_balance, container, false)
    }

    fun payWithCard(){
        // Converts the typed amount to cents exactly, e.g. "12.34" gives 1234; toInt() below drops
        // any fraction of a cent.
        val amount = (amountEditText.text.toString()).toBigDecimal().movePointRight(2)

        hideKeyboard(balanceFragmentHolder)
        // Reads the saved card detail, which is null when the fragment has no context.
        val detail = context?.let { SettingsController.load("detail", "", it) }
        // Without a saved card the user is sent to AddCardFragment instead of being charged.
        if ((detail == "") || (detail == null)) {
            (activity as? MainActivity)?.addFragment(fragment = AddCardFragment.newInstance())
            val errorString = getString(R.string.add_card_please)
            SnackBar.getInstance().showError(errorString)
        } else {
            (activity as? MainActivity)?.showLoading("Vyksta apmokėjimas")
            // The first callback again asks the user to add a card. The second shows the success
            // screen, but only while the fragment is still attached to an activity.
            Api.getInstance().createPaymentIntent(amount.toInt(), detail ,
                { _ ->
                    (activity as? MainActivity)?.addFragment(fragment = AddCardFragment.newInstance())
                    SnackBar.getInstance().showError(R.string.add_card_please)
                },
                {
                    if (activity != null){
                        addFragment()
                    }
                })
        }
    }

    fun addFragment(){
        val ft = childFragmentManager.beginTransaction()
        // Replacing the container puts the success screen in place of the approval fragment and
        // adds no back stack entry.
        ft.replace(R.id.checkoutFLYT, CheckoutSuccessFragment.newInstance())
        ft.commitAllowingStateLoss() //allows the commit even after the activity state has been saved
    }

    fun bankClickListener() {
        bankButton.setOnClickListener {
            if (!Utils.isNetworkAvailable(context)) {
                view?.let {
                    hideKeyboard(it)
                }
                SnackBar.getInstance().showError(R.string.no_internet)
            } else {
                val amount = amountEditText.text.toString()
                if (amount.toDoubleOrNull() == null) {
                    val errorString = getString(R.string.please_enter_sum)
                    SnackBar.getInstance().showError(errorString)
                } else
                    if (amount.isEmpty()) {
                        val errorString = getString(R.string.please_enter_sum)
                        SnackBar.getInstance().showError(errorString)
                    } else {
                        balanceFragmentHolder?.let { hideKeyboard(it) }

                        val ft = childFragmentManager.beginTransaction()
                        // The back stack entry is what lets a CANCEL result pop the approval
                        // fragment.
                        ft.addToBackStack(null)
                        // Passes the raw typed text, not the amount in cents.
                        ft.replace(R.id.checkoutFLYT, CheckoutApproveFragment.newInstance(amountEditText.text.toString()))
                        ft.commitAllowingStateLoss() //allows the commit even after the activity state has been saved
                    }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // INVISIBLE rather than GONE keeps the hidden button's space in the layout.
        if (paymentWithCard == true) {
            payseraButton.visibility = View.INVISIBLE
            bankButton.visibility = View.VISIBLE
            amountEditText.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    //do nothing
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val text = s.toString()
                    if (count != 0 ) {
                        // The button is enabled only for at least 100 cents, e.g. "0.99" gives 99
                        // and stays disabled, while "1" gives 100. The check runs only when
                        // characters are inserted (count != 0), so deletions leave the button
                        // state unchanged. A text that is not a number leaves it unchanged too;
                        // the click refuses it.
                        if (((text.trim().toDoubleOrNull() ?: return)*100).toInt() > 99) {
                            // The safe call leaves this as a no-op while the synthetic view is not
                            // available.
                            bankButton?.isEnabled = true
                        } else {
                            bankButton?.isEnabled = false
                            hideKeyboard(balanceFragmentHolder)
                            SnackBar.getInstance().showError(R.string.error_message_min_sum)
                        }
                    }
                }
            })
        } else {
            payseraButton.visibility = View.VISIBLE
            bankButton.visibility = View.INVISIBLE
        }

        // Hooks the bank button in both modes, although it is visible only in card mode.
        bankClickListener()

        payseraButton.setOnClickListener {
            if (!Utils.isNetworkAvailable(context)) {
                hideKeyboard(view)
                SnackBar.getInstance().showError(R.string.no_internet)
            } else {
                val amount = amountEditText.text.toString()
                if (amount.toDoubleOrNull() == null) {
                    val errorString = getString(R.string.please_enter_sum)
                    SnackBar.getInstance().showError(errorString)
                } else
                    if (amount.isEmpty()) {
                        val errorString = getString(R.string.please_enter_sum)
                        SnackBar.getInstance().showError(errorString)
                    } else {
                        // Same conversion to cents as in payWithCard, e.g. "5.5" gives 550.
                        val integerAmount = amount.toBigDecimal().movePointRight(2).toInt()
                        val token = Api.getInstance().token
                        // The base address comes from the autopildyk.api.url system property and
                        // falls back to the built-in address when that property is unset.
                        val url = (System.getProperty("autopildyk.api.url") ?: "https://payments.example:3000/api/v1/") + "pay/payment?token=" + token +"&bank_id=2&amount=" + integerAmount
                        hideKeyboard(balanceFragmentHolder)
                        (parentFragment as? BalanceMainFragment)?.addWebViewFragment(url)
                    }
            }
        }
    }

    private fun hideKeyboard(view: View){
        // Uses the given view's window token, so the view must be attached to a window for the
        // keyboard to close.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setupNavigationBar("Sąskaitos papildymas", ToolbarOption.BACK, ToolbarOption.CARDS)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    interface OnFragmentInteractionListener {

        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        const val TAG = "BalanceFragment"

        @JvmStatic
        fun newInstance(paymentWithCard: Boolean) =
                BalanceFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean(ARG_PAYMENT_WITH_CARD, paymentWithCard)
                    }
                }
    }
}
