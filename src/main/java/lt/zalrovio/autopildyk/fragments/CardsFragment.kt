/*
 * Shows the user's saved Stripe cards in a RecyclerView and lets them pick a default card or
 * delete one. onViewCreated fetches the cards through Api and keeps the list in cardsList. If the
 * list is empty, the parent BalanceMainFragment shows its empty state; otherwise the list goes to
 * a new cardsAdapter. The adapter's delete callback opens a child ConfirmationFragment, and its
 * answer comes back through OnCancelListener. On OK, that method deletes the card, updates
 * cardsList, ensures one card is still default and rebinds the RecyclerView.
 */
package lt.zalrovio.autopildyk.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.adapters.StripeCardsRecyclerViewAdapter
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.api.models.StripeCard
import lt.zalrovio.autopildyk.helpers.SnackBar
import lt.zalrovio.autopildyk.helpers.ToolbarOption

class CardsFragment : BasicFragment(), ConfirmationFragment.OnCancelListener {

    /**
     * Assigned only when the fetched list is non-empty and a context exists. The delete flow can
     * only start from this adapter, so OnCancelListener finds it set.
     */
    lateinit var cardsAdapter: StripeCardsRecyclerViewAdapter
    /**
     * Holds the same list object that was handed to cardsAdapter. OnCancelListener edits it after
     * a delete and reads it to choose a new default.
     */
    var cardsList: MutableList<StripeCard>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideKeyboard(view)

        val successCallback: (MutableList<StripeCard>?) -> Unit
        successCallback = { cards ->
            cardsList = cards

            if (cards.isNullOrEmpty()) {
                (parentFragment as? BalanceMainFragment)?.addEmptyCardsFragment()
            } else {
                context?.let {
                    // The first callback receives a card id to make default. The second receives
                    // the value handed to ConfirmationFragment when a card is to be deleted.
                    cardsAdapter = StripeCardsRecyclerViewAdapter(it, cards, { cardId ->
                        //actions on default
                        Api.getInstance().makeDefaultCard(cardId, { error ->
                            if (error == null) {
                                // Clears every other flag so exactly the chosen card is marked.
                                // For example, with A default and B chosen, A becomes false and B
                                // becomes true.
                                cards.forEach {
                                    it.default = it.id == cardId
                                }

                                val layoutManager = LinearLayoutManager(it)
                                // The screen may have been left before the reply arrived.
                                val cardsRecyclerView = view?.findViewById<RecyclerView>(R.id.cardsRecyclerView) ?: return@makeDefaultCard
                                cardsRecyclerView.layoutManager = layoutManager
                                cardsRecyclerView.adapter = cardsAdapter
                                cardsAdapter.notifyDataSetChanged()
                            } else {
                                SnackBar.getInstance().showError(error.message ?: "Oops")
                            }
                        })
                        val layoutManager = LinearLayoutManager(it)
                        // Runs as soon as the request is sent, without waiting for its reply, so
                        // the list is redrawn before the server answers.
                        val cardsRecyclerView = requireView().findViewById<RecyclerView>(R.id.cardsRecyclerView)
                        cardsRecyclerView.layoutManager = layoutManager
                        cardsRecyclerView.adapter = cardsAdapter
                        cardsAdapter.notifyDataSetChanged()
                    }, {
                        // actions on card delete
                        val fragmentTransaction = childFragmentManager.beginTransaction()
                        // The tag given here is how OnCancelListener later finds this confirmation
                        // and removes it.
                        fragmentTransaction.add(
                                R.id.cardsFragmentScrollView,
                                ConfirmationFragment.newInstance(it),
                                "ConfirmationFragment")
                        fragmentTransaction.commit()
                    })
                    // Any exception while binding is only logged under TAG, and the screen stays
                    // without a list.
                    try {
                        val layoutManager = LinearLayoutManager(it)
                        val cardsRecyclerView = requireView().findViewById<RecyclerView>(R.id.cardsRecyclerView)
                        cardsRecyclerView?.layoutManager = layoutManager
                        cardsRecyclerView.adapter = cardsAdapter
                        cardsAdapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                        Log.d(TAG, e.toString())
                    }
                }
            }
        }

        // getStripeCards takes the error callback first and the success callback second. A missing
        // error message falls back to "Oops".
        Api.getInstance().getStripeCards({ error ->
            SnackBar.getInstance().showError(error?.message ?: "Oops")
        }, successCallback)
    }

    /**
     * Sets the title and toolbar buttons again each time the fragment resumes, including on return
     * from another screen.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setupNavigationBar("Mokėjimo kortelės", ToolbarOption.BACK, ToolbarOption.ADD_BANK_CARD)
    }

    private fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The last argument is false because the fragment manager attaches the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cards, container, false)
    }

    companion object {

        const val TAG = "CARDSFRAGMENT"

        /**
         * The arguments Bundle is empty, and onCreate reads nothing from it.
         */
        @JvmStatic
        fun newInstance() =
                CardsFragment().apply {
                    arguments = Bundle().apply {
                    }
                }
    }

    /**
     * Pops the child back stack and also removes the confirmation by its tag, so the dialog goes
     * away before the result is acted on.
     */
    override fun OnCancelListener(result: ConfirmationFragment.RESULT, element: String?) {
        childFragmentManager.popBackStackImmediate()

        val fragmentTransaction = childFragmentManager.beginTransaction()
        val fragment = childFragmentManager.findFragmentByTag("ConfirmationFragment")
        fragment?.let {
            fragmentTransaction.remove(it)
            fragmentTransaction.commit()
        }

        // Only OK deletes; any other result just closes the confirmation.
        when (result) {
            ConfirmationFragment.RESULT.OK -> {
                Api.getInstance().deleteCard(element, { error ->
                    if (error == null) {
                        // Removes every entry whose id equals element, so duplicates go too.
                        cardsList?.removeAll {
                            it.id == element
                        }
                        if (cardsList.isNullOrEmpty()) {
                            (parentFragment as? BalanceMainFragment)?.addEmptyCardsFragment()
                        } else {
                            var defaultCard: StripeCard? = null
                            // Keeps the last card whose default flag is set.
                            cardsList!!.forEach {
                                if (it.default) {
                                    defaultCard = it
                                }
                            }
                            // No default card left, so the first one becomes the default
                            if (defaultCard == null) {
                                // Example: with A default and B, C left, deleting A leaves no
                                // default, so B is flagged and sent to makeDefaultCard. If that
                                // call fails, only an error is shown and B stays flagged locally.
                                defaultCard = cardsList?.get(0)
                                defaultCard?.default = true
                                Api.getInstance().makeDefaultCard(defaultCard?.id, { error ->
                                    error?.let {
                                        SnackBar.getInstance().showError(error.message ?: "Oops")
                                    }
                                })
                            }
                        }

                        // Reached after the empty-list branch as well, so the RecyclerView is
                        // rebound even when the parent has been told to show its empty state.
                        val layoutManager = LinearLayoutManager(context)
                        // The screen may have been left before the reply arrived.
                        val cardsRecyclerView = view?.findViewById<RecyclerView>(R.id.cardsRecyclerView) ?: return@deleteCard
                        cardsRecyclerView.layoutManager = layoutManager
                        cardsRecyclerView.adapter = cardsAdapter
                        cardsAdapter.notifyDataSetChanged()
                    } else {
                        SnackBar.getInstance().showError(error.message ?: "Oops")
                    }
                })
            }
            else -> {
            }
        }
    }
}
