/*
 * Shows the user's balance and order history, with the first order's duration and a progress icon.
 * onCreate restores the Balance passed through newInstance. onCreateView obtains the view model.
 * onViewCreated fills in the balance, starts loading orders and subscribes to the result. Because
 * onViewCreated uses viewModel, the assignment in onCreateView must happen first. Each emitted
 * list either asks MainActivity to show its empty-history state or refreshes the duration label,
 * the icon and the list.
 */
package lt.zalrovio.autopildyk.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.adapters.OrdersRecyclerViewAdapter
import lt.zalrovio.autopildyk.api.models.Balance
import lt.zalrovio.autopildyk.api.models.Order
import lt.zalrovio.autopildyk.fragments.ordersHistory.OrdersHistoryViewModel
import lt.zalrovio.autopildyk.helpers.ToolbarOption
import lt.zalrovio.autopildyk.helpers.format

/**
 * Bundle key under which newInstance stores the Balance and onCreate reads it back.
 */
private const val ARG_BALANCE = "param1"

class OrdersHistoryFragment : BasicFragment() {

    private lateinit var viewModel: OrdersHistoryViewModel

    private lateinit var balance: Balance

    private lateinit var ordersAdapter: OrdersRecyclerViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing parcelable falls back to a zero balance with an empty currency, so the
            // labels still get values.
            balance = it.getParcelable(ARG_BALANCE) ?: Balance(0, "")
        }
    }

    private fun observeOrders() {
        viewModel.ordersLiveData.observe(
            viewLifecycleOwner,
            Observer { list: List<Order> ->
                if (list.isEmpty()) {
                    (activity as? MainActivity)?.addEmptyHistory()
                } else {
                    // Updates only while a context exists, which is the LinearLayoutManager's
                    // context below.
                    context?.let {
                        // Duration of the first order in the list is its endTime minus startTime.
                        // A null endTime gives 0, and a null startTime counts as 0. For example,
                        // start 1000 and end 4725 give 3725.
                        val totalSeconds = list.firstOrNull()?.endTime?.minus(list.firstOrNull()?.startTime ?: 0L) ?: 0L
                        val seconds = totalSeconds % 60
                        val minutes = (totalSeconds / 60) % 60
                        // Hours are not wrapped at 24, so 3725 shows as 01:02:05 and 90000 shows
                        // as 25:00:00.
                        val hours = (totalSeconds / 60) / 60

                        requireView().findViewById<TextView>(R.id.lastChargeTimeTextView).text =
                            String.format("%02d:%02d:%02d", hours, minutes, seconds)
                        // Fewer than 10 orders show the level-1 icon; 10 or more show the level-2
                        // icon.
                        if (list.size < 10) {
                            requireView().findViewById<ImageView>(R.id.progressImageView)
                                .setImageResource(R.drawable.ic_progress_level1)
                        } else {
                            requireView().findViewById<ImageView>(R.id.progressImageView)
                                .setImageResource(R.drawable.ic_progress_level2)
                        }
                        // Each emission builds a new adapter over the new list, replacing the
                        // previous one.
                        ordersAdapter = OrdersRecyclerViewAdapter(list)
                        requireView().findViewById<RecyclerView>(R.id.ordersRecyclerView).apply {
                            layoutManager = LinearLayoutManager(it)
                            adapter = ordersAdapter
                        }
                        ordersAdapter.notifyDataSetChanged()
                    }
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView?>(R.id.topUpTextView)?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    (activity as? MainActivity)?.addBalanceFragment(false)
                }
            })
        // The stored amount is in hundredths: 1234 is divided by 100 below to give 12.34 before
        // being passed to the format helper with 2.
        val balanceAmount = balance.balance?.toFloat() ?: 0f
        requireView().findViewById<TextView>(R.id.balanceAmountTextView).text = (balanceAmount / 100F).format(2)
        requireView().findViewById<TextView>(R.id.currencySymbolTextView).text = balance.currency
        // Asks the view model to load orders, then observes ordersLiveData with
        // viewLifecycleOwner, so updates stop when the view is destroyed.
        viewModel.getOrders().apply {
            observeOrders()
        }
        (activity as? MainActivity)?.navigationController?.updateMenuIcon(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Assigned here so that it is ready when onViewCreated calls getOrders and observeOrders.
        viewModel = ViewModelProviders.of(this).get(OrdersHistoryViewModel::class.java)
        return inflater.inflate(R.layout.fragment_orders_history, container, false)
    }

    companion object {
        /**
         * Factory that packs the balance into the arguments so it survives fragment recreation.
         */
        @JvmStatic
        fun newInstance(balance: Balance) =
            OrdersHistoryFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_BALANCE, balance)
                }
            }
    }

    /**
     * Resets the toolbar title and burger menu each time this screen resumes.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setupNavigationBar("Užsakymų istorija", ToolbarOption.BURGER)
    }
}
