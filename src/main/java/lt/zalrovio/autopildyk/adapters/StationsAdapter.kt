/*
 * A RecyclerView adapter that lists stations and narrows them by city, by FilterController's rules
 * and by a free-text name search. allStations keeps every station received. stations holds those
 * that pass the city and FilterController checks, sorted by distance. filteredStations holds the
 * search matches taken from stations. Whether searchQuery is set decides which of the two lists
 * getItemCount, onBindViewHolder and getStations read. filterByCity and addStations rebuild the
 * lists and then rerun the name search, so the shown list stays consistent.
 */
package lt.zalrovio.autopildyk.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.api.models.City
import lt.zalrovio.autopildyk.api.models.Outlet
import lt.zalrovio.autopildyk.api.models.Station
import lt.zalrovio.autopildyk.helpers.FilterController
import lt.zalrovio.autopildyk.helpers.GlideApp
import lt.zalrovio.autopildyk.helpers.LocationManager
import lt.zalrovio.autopildyk.helpers.format

import timber.log.Timber

private const val TAG = "StationsAdapter"

class StationsAdapter(
    stations: List<Station>,
    val onStationSelected: (Station) -> Unit
) : RecyclerView.Adapter<StationsAdapter.ViewHolder>() {

    /**
     * City- and filter-approved stations. Constructor stations enter unfiltered and unsorted, and
     * each addStations batch is sorted only within itself.
     */
    private val stations = ArrayList<Station>()
    /**
     * Every station ever added, kept so filterByCity can rebuild stations for a new city.
     */
    private val allStations = ArrayList<Station>()
    /**
     * Search matches in the same order as stations; only read while searchQuery is non-null.
     */
    private val filteredStations = ArrayList<Station>()
    /**
     * The city chosen through filterByCity, which addStations applies too; clear forgets it.
     */
    private var city: City? = null

    init {
        this.stations.addAll(stations)
        allStations.addAll(stations)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val addressTextView: TextView = itemView.findViewById(R.id.outletAddressTextView)
        val descriptionTextView: TextView = itemView.findViewById(R.id.listItemDescriptionTextView)
        val availableDotImageView: ImageView = itemView.findViewById(R.id.availableDotImageView)
        val availableTextVIew: TextView = itemView.findViewById(R.id.listItemAvailableTextView)
        val chargeTypeTextView: TextView = itemView.findViewById(R.id.orderOutletIdentifierTextView)
        val iconImageView: ImageView = itemView.findViewById(R.id.outletProviderLogoImageView)
        val distanceTextView: TextView = itemView.findViewById(R.id.orderAmountTextView)
        val outletsHolder: LinearLayout = itemView.findViewById(R.id.outletsHolderLinearLayout)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_cell, parent, false)
        return StationsAdapter.ViewHolder(view)
    }

    /**
     * Must choose the same list as onBindViewHolder, or positions would index past the end of the
     * list.
     */
    override fun getItemCount(): Int = if (searchQuery == null) stations.size else filteredStations.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val station = when (searchQuery) {
            null -> {
                Timber.d("searchQuery == null?")
                stations[position]
            }
            else -> {
                Timber.d("searchQuery != null?")
                filteredStations[position]
            }
        }
        val addressToShow = station.addressToShow

        holder.itemView.setOnClickListener {
            onStationSelected(station)
        }

        // A null status compares unequal to "Available", so it gets the red colour even though its
        // dot is hidden below.
        val availableDotColor = ContextCompat.getColor(
            holder.addressTextView.context,
            when (station.status.equals("Available", true)) {
                true -> R.color.colorGreen
                false -> R.color.colorListRed
            }
        )

        holder.addressTextView.text = addressToShow
        holder.descriptionTextView.text = station.shortInfo

        when (station.status) {
            null -> {
                // INVISIBLE rather than GONE keeps the dot's space, so text stays aligned across
                // rows.
                holder.availableDotImageView.visibility = View.INVISIBLE
            }
            else -> {
                holder.availableDotImageView.visibility = View.VISIBLE
                holder.availableDotImageView.setImageResource(
                    when (station.status.equals("Available", true)) {
                        true -> R.drawable.ic_circle
                        false -> R.drawable.ic_red_circle
                    }
                )
            }
        }


        // A null status leaves the text null, so the label shows empty.
        holder.availableTextVIew.text = station.status?.capitalize()
        holder.availableTextVIew.setTextColor(availableDotColor)
        holder.chargeTypeTextView.text = station.chargeMethod

        GlideApp.with(holder.iconImageView)
            .load(station.logoUrlList)
            .into(holder.iconImageView)

        // Missing coordinates fall back to 0.0 before the distance is asked for.
        holder.distanceTextView.text =
            LocationManager.getInstance().getDistance(
                station.latitude ?: 0.0,
                station.longitude ?: 0.0
            ).format(1)

        // A null outlet list becomes empty so a recycled row still has its old outlet icons
        // removed.
        showOulets(holder, station.outlets ?: emptyList())
    }


    /**
     * The new batch is filtered by the remembered city and appended, then the search reruns over
     * all of stations so filteredStations includes any new matches.
     */
    fun addStations(stations: List<Station>) {
        allStations.addAll(stations)
        this.stations.addAll(filterStations(stations, city))
        searchQuery?.let { filterByName(it) }
    }

    /**
     * Keeps a station when no city is given or its city equals the city's name with exact case,
     * and FilterController accepts it, then sorts ascending by distance.
     */
    private fun filterStations(
        stations: List<Station>,
        byCity: City? = null
    ): List<Station> {
        Log.d(TAG, "FilteringStation: ${stations.size}")
        return stations.filter {
            (byCity == null || it.city.equals(byCity.name, ignoreCase = false)) &&
                    FilterController.getInstance().isValid(it)
        }.also {
            Log.d(TAG, "FilteringStation #1: ${it.size}")
        }.sortedBy {
            it.distance
        }.also {
            Log.d(TAG, "FilteringStation #2: ${it.size}")
        }
    }

    /**
     * searchQuery is left as it was, so a later addStations reapplies the old search.
     */
    fun clear() {
        city = null
        stations.clear()
        allStations.clear()
        filteredStations.clear()
    }

    private var searchQuery: String? = null

    /**
     * A null or blank query ends the search. Otherwise both sides are normalised with unLT, the
     * query is split on single spaces with empty pieces dropped, and a station matches if any word
     * occurs in its address or shortInfo. For example, "  gatvė Kaunas" gives the words GATVE and
     * KAUNAS, so an address containing "Gatve" matches.
     */
    fun filterByName(query: String?) {
        when {
            query == null -> {
                searchQuery = null
                filteredStations.clear()
            }
            query.isBlank() -> {
                searchQuery = null
                filteredStations.clear()
            }
            else -> {
                searchQuery = query
                filteredStations.clear()

                stations.forEach { station ->
                    query.unLT().split(" ").filter { it.isNotEmpty() }.any { searchStr ->
                        station.addressToShow.unLT().contains(searchStr, ignoreCase = true)
                                || station.shortInfo?.unLT()?.contains(searchStr, true) ?: false
                    }.let { matches ->
                        if (matches) {
                            filteredStations.add(station)
                        }
                    }
                }
            }
        }
    }

    // Upper-cases the text and replaces Lithuanian letters with their plain Latin forms
    fun String.unLT(): String {
        // Upper-casing comes first so only the capital Lithuanian letters need replacing.
        return this.toUpperCase()
            .replace("Ą", "A")
            .replace("Č", "C")
            .replace("Ę", "E")
            .replace("Ė", "E")
            .replace("Į", "I")
            .replace("Š", "S")
            .replace("Ų", "U")
            .replace("Ū", "U")
            .replace("Ž", "Z")
    }

    /**
     * The list is rebuilt from allStations rather than from stations, so a previous city choice
     * does not hide stations of the new one.
     */
    fun filterByCity(city: City) {
        this.city = city
        stations.clear()
        stations.addAll(filterStations(allStations, city))
        filterByName(searchQuery)
    }

    /**
     * The internal list itself is returned, so the caller sees later filtering changes.
     */
    fun getStations() = if (searchQuery == null) stations else filteredStations

    /**
     * Shows one icon per distinct outlet type, indexing FilterController.Type.values() with type
     * minus one. Type 1 maps to the first entry, so each type must be between 1 and the number of
     * Type values.
     */
    private fun showOulets(holder: ViewHolder, outlets: List<Outlet>) {
        // toMutableSet keeps insertion order, so icons appear in the order each type first occurs,
        // and duplicate types collapse into one icon.
        val types = emptySet<Int>().toMutableSet()
        // The holder may be recycled, so icons from an earlier station are removed first.
        holder.outletsHolder.removeAllViews()
        Timber.d("New outlet")
        outlets.forEach { outlet ->
            types.add(outlet.type - 1)
            Timber.d("Outlet: $outlet")

        }

        types.forEach {
            holder
                .outletsHolder
                .let { linLay ->
                    linLay
                        .context
                        ?.let { ctx ->
                            LayoutInflater.from(ctx).inflate(
                                R.layout.outlet_cell,
                                linLay,
                                false
                            ) as AppCompatImageView
                        }?.apply {
                            setImageResource(
                                FilterController.Type.values()[it].imageRes
                            )
                        }?.also {
                            // The cell is inflated with attachToRoot false so that it can be cast
                            // and given its image before it is added here.
                            linLay.addView(it)
                        }
                }

        }


    }
}
