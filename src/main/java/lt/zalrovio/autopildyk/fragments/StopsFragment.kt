/*
 * Shows the list of stations, loaded from the API, in a RecyclerView, and keeps that list fresh. A
 * swipe, each resume, each reshowing and a timer all refresh the list by calling reload. Whether a
 * fetch succeeds or fails, refreshTime restarts a Timer. When the timer fires it sets
 * refreshRequired to true on the UI thread, and the observer registered in onCreate answers by
 * calling reload again, which repeats the cycle. The search box and citySelected filter the
 * adapter in place. The reload flag lets a city choice skip the fetch on the next showing.
 */
package lt.zalrovio.autopildyk.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.Timer
import java.util.TimerTask

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.adapters.StationsAdapter
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.api.models.City
import lt.zalrovio.autopildyk.api.models.Station
import lt.zalrovio.autopildyk.fragments.chargeStartFragment.StopDetailsFragment
import lt.zalrovio.autopildyk.helpers.LocationManager
import lt.zalrovio.autopildyk.helpers.Searchable
import lt.zalrovio.autopildyk.helpers.ToolbarOption

class StopsFragment : BasicFragment(), Searchable {
    private var adapter: StationsAdapter? = null
    /**
     * Set to false whenever the timer restarts and to true when it fires; the observer acts only
     * on true.
     */
    private val refreshRequired = MutableLiveData<Boolean>()
    /**
     * Holds at most one pending refresh: each refreshTime cancels the old timer before making a
     * new one, and onDetach cancels the last one.
     */
    private var timer: Timer? = null
    /**
     * citySelected clears this flag; onHiddenChanged reads it and then sets it back to true.
     */
    var reload = true

    companion object {
        const val TAG = "StopsFragment"
        /**
         * 2 × 60 × 1000 = 120000 ms, so the list refreshes two minutes after the last fetch ended.
         */
        private const val STOPS_REFRESH_TIME = 2 * 60 * 1000L

        @JvmStatic
        fun newInstance() =
            StopsFragment().apply {
                arguments = Bundle()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
        // The fragment is the lifecycle owner, so values reach the observer only while the
        // fragment is at least started.
        observeRefreshRequired()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_stations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spinner this gesture shows is cleared by hideLoading once the fetch succeeds.
        requireView().findViewById<SwipeRefreshLayout>(R.id.stopsSwipeRefreshLayout).setOnRefreshListener {
            reload()
        }
        setSearchDrawableTint()
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter starts empty and is filled by reload's success callback.
        adapter = StationsAdapter(emptyList()) { station ->
            openStationDetails(station)
        }
        requireView().findViewById<RecyclerView>(R.id.stopsRecyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.stopsRecyclerView).adapter = adapter
        // Only the success path of reload calls hideLoading.
        showLoading()
        reload()
    }

    /**
     * The whole body runs on the UI thread because LiveData.setValue must be called on the main
     * thread. The TimerTask runs on the Timer's own thread, so it posts back to the UI thread
     * before it sets true. For example, a fetch that ends at time t gives a reload at t + 120 s.
     */
    fun refreshTime() {
        activity?.runOnUiThread {
            refreshRequired.value = false
            timer?.cancel()
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    activity?.runOnUiThread {
                        refreshRequired.value = true
                    }
                }
            }, STOPS_REFRESH_TIME)
        }
    }

    private fun observeRefreshRequired() {
        // On true, the observer turns on the swipe spinner so a timed refresh looks like a manual
        // one, then fetches. On false it does nothing.
        refreshRequired.observe(this, Observer<Boolean> { refresh ->
            when (refresh) {
                true -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.stopsSwipeRefreshLayout)?.let {
                        it.isRefreshing = true
                    }
                    reload()
                }
                else -> {}
            }
        })
    }

    private fun openStationDetails(station: Station) {
        // The details fragment is added on top of this one and this one is hidden, not replaced,
        // so this view and its adapter stay alive. Popping the back-stack entry shows this
        // fragment again, which goes through onHiddenChanged(false).
        val stopsDetailsFragment = StopDetailsFragment.newInstance(station)
        fragmentManager?.beginTransaction()?.apply {
            add(
                R.id.fragmentHolder,
                stopsDetailsFragment,
                "StopDetailsFragment"
            )
            hide(this@StopsFragment)
            addToBackStack(null)
            commit()
        }
    }


    override fun onDetach() {
        // No refresh may fire for a fragment that has left its activity.
        timer?.cancel()
        super.onDetach()
    }


    /**
     * Called from many places, so fetches can overlap. The success callback replaces the adapter
     * contents and stores the list on MainActivity. Both callbacks call refreshTime, so after a
     * failure another attempt follows two minutes later.
     */
    fun reload() {
        (activity as? MainActivity)?.navigationController?.updateMenuIcon(false)
        Log.d("StopsFragment", "reload()")

        (activity as? MainActivity)?.updateReservations()

        LocationManager.getInstance().getLocation {}

        Api.getInstance().getAllStations({ stations ->
            activity?.runOnUiThread {
                Log.d("StopsFragment", "reload() get all stations")
                (activity as? MainActivity)?.stations = stations
                // Clearing before adding replaces the list rather than appending to it. The full
                // notify then redraws every row.
                adapter?.clear()
                adapter?.addStations(stations)
                adapter?.notifyDataSetChanged()
                // hideLoading calls requireView, which throws when the fragment has no view. The
                // empty catch drops that error for a response that comes back after the view is
                // gone.
                try {
                    hideLoading()
                } catch (e: Exception) {
                }
            }
            // Called off the UI thread here; refreshTime posts its own work to the UI thread.
            refreshTime()
        }, {
            refreshTime()
            activity?.runOnUiThread {
                (activity as? MainActivity)?.networkUnavailable(this@StopsFragment)
            }
        })
    }

    /**
     * The keyboard is dismissed through the window token of the view passed in.
     */
    private fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showLoading() {
        (activity as? MainActivity)?.showLoading(getString(R.string.updating))
    }

    /**
     * Clears both the activity's loading indicator and the swipe spinner.
     */
    fun hideLoading() {
        (activity as? MainActivity)?.hideLoading()
        requireView().findViewById<SwipeRefreshLayout>(R.id.stopsSwipeRefreshLayout)?.let {
            it.isRefreshing = false
        }
    }

    private fun setSearchDrawableTint() {
        // context!! throws if the fragment is detached; this runs from onViewCreated, where a
        // context is present.
        val drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context!!, R.drawable.ic_search_icon)!!)
        @ColorInt val color: Int = Color.GRAY
        DrawableCompat.setTint(drawable, color)
        requireView().findViewById<AppCompatEditText>(R.id.searchEditText).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * Every change to the text re-filters the adapter by the whole current string.
     */
    private val searchTextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            adapter?.filterByName(s.toString())
            adapter?.notifyDataSetChanged()
        }

        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    }

    /**
     * Toggles the search box. The watcher is added only when the box becomes visible and removed
     * when it hides, so adds and removes stay paired and no duplicate watchers pile up. Hiding the
     * box also clears the name filter by passing null.
     */
    override fun toggleSearch() {
        requireView().findViewById<AppCompatEditText>(R.id.searchEditText).isVisible = !requireView().findViewById<AppCompatEditText>(R.id.searchEditText).isVisible

        if (requireView().findViewById<AppCompatEditText>(R.id.searchEditText).isVisible) {
            requireView().findViewById<AppCompatEditText>(R.id.searchEditText).addTextChangedListener(searchTextWatcher)
        } else {
            requireView().findViewById<AppCompatEditText>(R.id.searchEditText).removeTextChangedListener(searchTextWatcher)
            adapter?.filterByName(null)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        setupNavBar()

        (activity as? MainActivity)?.setupNavigationBar()

        // A first display calls reload here as well as in onViewCreated.
        reload()
    }

    /**
     * Filters by city in place and clears reload, so the next showing of this fragment skips the
     * fetch.
     */
    fun citySelected(city: City) {
        reload = false
        adapter?.filterByCity(city)
        adapter?.notifyDataSetChanged()
    }

    fun getStations(): ArrayList<Station> {
        // Before onViewCreated the adapter is null, so this returns a new empty list.
        return adapter?.getStations() ?: arrayListOf()
    }


    /**
     * Runs when a transaction hides or shows this fragment. The keyboard is dismissed in both
     * cases.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Reloads unless citySelected has just cleared reload; that skips only this showing.
            if (reload) {
                reload()
            }
            reload = true
            setupNavBar()
        }

        requireView().findViewById<ConstraintLayout>(R.id.stopsHolder)?.let {
            hideKeyboard(it)
        }
    }

    /**
     * Sets the toolbar buttons this screen offers.
     */
    fun setupNavBar() {
        (activity as? MainActivity)?.setupNavigationBar(null, ToolbarOption.BURGER, ToolbarOption.SEARCH, ToolbarOption.MAP, ToolbarOption.FILTER)
    }
}
