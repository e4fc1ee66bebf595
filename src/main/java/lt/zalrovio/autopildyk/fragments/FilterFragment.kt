/*
 * Shows a filter panel with two tabs that share one RecyclerView: the type tab lists items from
 * FilterOptionsAdapter and the state tab lists items from FilterStateAdapter. The showType field
 * records which tab is selected, and setButtonsView restyles both tab labels and swaps the list's
 * adapter to match. Both close controls call toggleFilter on the host, but only when the host is a
 * MainActivity. The check-all control calls the FilterController singleton and then refreshes both
 * adapters.
 */
package lt.zalrovio.autopildyk.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.adapters.FilterOptionsAdapter
import lt.zalrovio.autopildyk.adapters.FilterStateAdapter
import lt.zalrovio.autopildyk.helpers.FilterController

class FilterFragment : BasicFragment() {

    /**
     * True selects the type tab and typeAdapter, false selects the state tab and stateAdapter. The
     * panel opens on the type tab.
     */
    private var showType = true

    /**
     * Assigned in onViewCreated, so reading either adapter before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var typeAdapter: FilterOptionsAdapter
    private lateinit var stateAdapter: FilterStateAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.closeXTextView).setOnClickListener {
            (activity as? MainActivity)?.toggleFilter()
        }
        requireView().findViewById<TextView>(R.id.filterFragmentCloseButton).setOnClickListener {
            (activity as? MainActivity)?.toggleFilter()
        }

        // Both adapters are notified, not just the visible one, so the hidden list is already
        // current when the user switches tabs.
        requireView().findViewById<TextView>(R.id.filterFragmentCheckAllButton).setOnClickListener {
            FilterController.getInstance().checkAll()
            stateAdapter.notifyDataSetChanged()
            typeAdapter.notifyDataSetChanged()
        }

        // Both adapters must exist before setButtonsView runs below, because it attaches one of
        // them to the list.
        typeAdapter = FilterOptionsAdapter()

        stateAdapter = FilterStateAdapter()

        // The layout manager is set once here; tab switches only replace the adapter.
        requireView().findViewById<RecyclerView>(R.id.filterOptionsRecyclerView).layoutManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )

        setButtonsView(showType)

        requireView().findViewById<TextView>(R.id.typeTextView).setOnClickListener {
            // Tapping the tab that is already selected does nothing, so the adapter is not
            // reattached needlessly.
            if(!showType) {
                showType = true
                setButtonsView(showType)
            }
        }

        requireView().findViewById<TextView>(R.id.stateTextView).setOnClickListener {
            if(showType) {
                showType = false
                setButtonsView(showType)
            }
        }
    }



    /**
     * Chooses left and right drawables as a pair and sets text colours so that the selected tab's
     * text is white and the other tab's text is colorGreen. For example, isType true gives the
     * type tab the left_selected background and white text, and the state tab green text.
     */
    private fun setButtonsView(isType: Boolean) {
        val (typeBckgResource, stateBckgResource) = if(isType) {
            Pair(R.drawable.filter_button_left_selected, R.drawable.filter_button_right)
        } else {
            Pair(R.drawable.filter_button_left, R.drawable.filter_button_right_selected)
        }

        val selectedTextColor = ContextCompat.getColor(requireContext(), R.color.colorGreen)

        requireView().findViewById<TextView>(R.id.typeTextView).setBackgroundResource(typeBckgResource)
        requireView().findViewById<TextView>(R.id.typeTextView).setTextColor(if(!isType) selectedTextColor else Color.WHITE )

        requireView().findViewById<TextView>(R.id.stateTextView).setBackgroundResource(stateBckgResource)
        requireView().findViewById<TextView>(R.id.stateTextView).setTextColor(if(isType) selectedTextColor else Color.WHITE )

        requireView().findViewById<RecyclerView>(R.id.filterOptionsRecyclerView).adapter = if(showType) { typeAdapter } else { stateAdapter }
    }


    companion object {
        /**
         * Declared as a var, so code outside this class can reassign it.
         */
        var TAG = "FilterFragment"
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment FilterFragment.
         */
        @JvmStatic
        fun newInstance() =
            FilterFragment().apply {
                // The empty bundle is what the arguments?.let block in onCreate receives, and that
                // block reads nothing from it.
                arguments = Bundle().apply {
                }
            }
    }
}
