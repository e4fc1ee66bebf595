/*
 * Hosts the balance top-up screens in a child container, swapping child fragments into
 * balanceMainFragmentHolder as the user moves between the intro, payment, card and web screens.
 * The creation argument picks whether the cards list or the intro appears first. While attached,
 * it plugs its card methods into the MainActivity toolbar callbacks and clears them on detach.
 * Every transaction uses commitAllowingStateLoss, so a commit made after state is saved does not
 * throw, though that change can be lost on restore.
 */
package lt.zalrovio.autopildyk.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.helpers.ToolbarOption

/**
 * Bundle key for the flag that newInstance stores and onCreate reads back into showCards.
 */
private const val ARG_CARDS_SHOW ="cardsShow"


/**
 * A simple [Fragment] subclass.
 * Use the [BalanceMainFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class BalanceMainFragment : BasicFragment() {
    private var listener: OnFragmentInteractionListener? = null
    companion object {
        const val TAG = "BalanceMainFragment"
        @JvmStatic
        fun newInstance(cardsShow: Boolean = false ) =
            BalanceMainFragment().apply {
                val args = Bundle()
                args.putBoolean(ARG_CARDS_SHOW, cardsShow)
                arguments = args
            }
    }

    /**
     * Stays false when no arguments are present, so the intro screen is shown.
     */
    private var showCards = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            showCards = it.getBoolean(ARG_CARDS_SHOW)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_balance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The early return means the intro is never placed when the cards list is requested.
        if (showCards) {
            addCardsFragment()
            return
        }

        // No back stack entry is added here, so the intro is the bottom of the child stack and
        // back cannot pop it.
        val firstTransaction = childFragmentManager.beginTransaction()
        firstTransaction.replace(R.id.balanceMainFragmentHolder, BalanceIntroFragment.newInstance())
        firstTransaction.commitAllowingStateLoss()
    }


    /**
     * Pushes a back stack entry so back returns to the previous child; the intro passes true for
     * the bank card option and false for the other payment option.
     */
    fun showBalanceFragment(showCard: Boolean) {
        val transaction = childFragmentManager.beginTransaction()
        transaction.addToBackStack(null)
        transaction.replace(R.id.balanceMainFragmentHolder, BalanceFragment.newInstance(showCard))
        transaction.commitAllowingStateLoss()
    }

    fun addEmptyBusinessClientsFragment() {
        val transaction = childFragmentManager.beginTransaction()
        transaction.addToBackStack(null)
        transaction.replace(R.id.balanceMainFragmentHolder, EmptyBusinessClientsTextFragment.newInstance())
        transaction.commitAllowingStateLoss()
    }

    /**
     * Without addToBackStack this swaps the current child in place, so back skips past it.
     */
    fun addEmptyCardsFragment() {
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.balanceMainFragmentHolder, EmptyCardsTextFragment.newInstance())
        transaction.commitAllowingStateLoss()
    }

    fun addCardsFragment() {
        Log.e("TAG", "ADDCARDFRAGMENT")
        val transaction = childFragmentManager.beginTransaction()
        transaction.addToBackStack(null)
        transaction.replace(R.id.balanceMainFragmentHolder, CardsFragment.newInstance())
        transaction.commitAllowingStateLoss()
    }

    /**
     * Reached from the toolbar callback; childFragmentManager throws once the fragment is not
     * attached, hence the isAdded guard.
     */
    fun showAddCardsFragment() {
        if (!isAdded) return
        val transaction = childFragmentManager.beginTransaction()
        transaction.addToBackStack(null)
        transaction.replace(R.id.balanceMainFragmentHolder, AddCardFragment.newInstance())
        transaction.commitAllowingStateLoss()
    }

    /**
     * Uses the outer fragment manager and the R.id.layout container, not this fragment's holder;
     * when detached the manager is null and nothing happens.
     */
    fun addFragment() {
        val transaction = fragmentManager?.beginTransaction()
        transaction?.also {
            it.addToBackStack(null)
            it.replace(R.id.layout, CheckoutSuccessFragment.newInstance())
            it.commitAllowingStateLoss()
        }

    }

    /**
     * Pairs with onDetach; each toolbar press then routes to addCardsFragment or
     * showAddCardsFragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            context.onCardToolBarPressedListener = {
                addCardsFragment()
            }
            context.onAddCardToolBarPressedListener = {
                showAddCardsFragment()
            }
        }
    }

    /**
     * The toolbar card buttons must not reach this fragment once it has left the activity.
     */
    override fun onDetach() {
        (activity as? MainActivity)?.onCardToolBarPressedListener = null
        (activity as? MainActivity)?.onAddCardToolBarPressedListener = null
        super.onDetach()
    }

    fun addWebViewFragment(url: String) {
        val frag = WebViewFragment.newInstance(url)
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.balanceMainFragmentHolder, frag)
        transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()

    }

    /**
     * Resets the toolbar whenever this screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setupNavigationBar("Sąskaitos papildymas", ToolbarOption.BACK, ToolbarOption.CARDS)
    }

    /**
     * Does nothing while listener is null.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * Callback for interaction events from this fragment.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
