package lt.zalrovio.autopildyk.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.helpers.SettingsController
import lt.zalrovio.autopildyk.helpers.SnackBar
import lt.zalrovio.autopildyk.helpers.ToolbarOption

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [BalanceIntroFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BalanceIntroFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }

    /**
     * The toolbar is set in onResume so the title returns whenever this screen comes back to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setupNavigationBar("Sąskaitos papildymas", ToolbarOption.BACK, ToolbarOption.CARDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_balance_intro, container, false)
    }


    private fun hideKeyboard(view: View){
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Closes any soft keyboard still open over this window when the intro appears, using the
        // new view's token.
        hideKeyboard(view)
        // Each entry hands navigation to the parent; outside a BalanceMainFragment the as? cast
        // gives null and the tap does nothing.
        requireView().findViewById<ConstraintLayout>(R.id.main_bank_card)?.setOnClickListener {
            // The card request is asynchronous, so the balance screen opens before the default
            // card id is saved.
            getDefaultCard()
            (parentFragment as? BalanceMainFragment)?.showBalanceFragment(true)
        }

        requireView().findViewById<ConstraintLayout>(R.id.main_paysera)?.setOnClickListener {
            (parentFragment as? BalanceMainFragment)?.showBalanceFragment(false)
        }

        requireView().findViewById<ConstraintLayout>(R.id.main_make_deal)?.setOnClickListener {
            (parentFragment as? BalanceMainFragment)?.addEmptyBusinessClientsFragment()
        }
    }


    // Stores the id of the user's default Stripe card in settings
    private fun getDefaultCard() {
        // The list can arrive after this screen has left its activity, so the id is saved through
        // the application's context.
        val appContext = requireContext().applicationContext
        // On failure, shows the error's message, or "Oops" when there is none.
        Api.getInstance().getStripeCards({ error ->
            SnackBar.getInstance().showError(error?.message ?: "Oops")
        }, {
            // A null list saves nothing; if several cards are marked default, the last one wins,
            // since each overwrites the "detail" key.
            if (it != null) {
                for (item in it) {
                    if (item.default) {
                        SettingsController.save("detail", item.id, appContext)
                    }
                }
            }
        })
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment BalanceIntroFragment.
         */
        @JvmStatic
        fun newInstance() =
            BalanceIntroFragment().apply {
                arguments = Bundle()
            }
    }
}
