/*
 * Shows a searchable list of cities. Once the device location arrives, the backend's cities for
 * that position are sorted by distance, nearest first, and given to a CitiesAdapter. Each
 * keystroke in the search field filters the adapter by name. A tap on a city passes it to
 * MainActivity.citySelected. Every resume sets the toolbar title and the burger icon.
 */
package lt.zalrovio.autopildyk.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.adapters.CitiesAdapter
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.helpers.LocationManager
import lt.zalrovio.autopildyk.helpers.ToolbarOption

/**
 * Lists the cities with stations near the current location, nearest first. Typing narrows the
 * list by name and picking a city narrows the station list to it.
 */
class CitySelectionFragment : BasicFragment() {
    /**
     * Created together with the fragment, before any view exists. If the host is not a
     * MainActivity, the as? cast makes a tap do nothing.
     */
    private val adapter = CitiesAdapter { city ->
        (activity as? MainActivity)?.citySelected(city)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_city_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val citiesRecyclerView = view.findViewById<RecyclerView>(R.id.citiesRecyclerView)
        citiesRecyclerView.layoutManager = LinearLayoutManager(context)
        citiesRecyclerView.adapter = adapter
        view.findViewById<EditText>(R.id.citySearchEditText).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The adapter changes its own list, and the redraw is requested on the next line,
                // so both calls are needed on every change of text.
                adapter.filterByName(s.toString())
                adapter.notifyDataSetChanged()
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        // The two callbacks are nested, so the city request starts only after a location is known.
        // The list stays empty until both have answered.
        LocationManager.getInstance().getLocation { location ->
            Api.getInstance().getCities(location.latitude, location.longitude) { cities ->
                adapter.setCities(cities.sortedBy { it.distance })
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setupNavigationBar("Miestai", ToolbarOption.BURGER)
    }

    companion object {
        @JvmStatic
        fun newInstance() = CitySelectionFragment()
    }
}
