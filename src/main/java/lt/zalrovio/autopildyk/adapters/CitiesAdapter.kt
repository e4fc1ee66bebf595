/*
 * Lists cities, keeping the full list apart from the subset whose names match the current search
 * text. setCities replaces the full list and reapplies the last query, and filterByName rebuilds
 * the subset. Rows are counted and bound only from the filtered list, and a tap hands that row's
 * City to onCityClicked.
 */
package lt.zalrovio.autopildyk.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.api.models.City

class CitiesAdapter(val onCityClicked: (City) -> Unit) :
    RecyclerView.Adapter<CitiesAdapter.ViewHolder>() {

    private val cities = arrayListOf<City>()
    private val filteredCities = arrayListOf<City>()
    /**
     * Kept so that setCities filters new data with the last query. The initial "" matches every
     * name, because contains("") is true.
     */
    private var searchQuery = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.city_cell, parent, false))
    }

    override fun getItemCount(): Int {
        // Counts the filtered cities, not the full list.
        return filteredCities.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val city = filteredCities[position]

        holder.cityTitleTextView.text = city.name
        // Shows one decimal place, so 2.345 becomes "2.3". The default locale is used, so the
        // separator may be a comma.
        holder.cityDistanceTextView.text = "%.1f".format(city.distance)
        holder.cityStopCounterTextView.text = "stotelių ${city.count}"

        holder.itemView.setOnClickListener {
            onCityClicked(city)
        }
    }

    fun setCities(cities: List<City>) {
        this.cities.clear()
        this.cities.addAll(cities)
        filterByName(searchQuery)
    }

    fun filterByName(query: String) {
        filteredCities.clear()
        searchQuery = query
        // Matches a substring while ignoring case, so "vil" matches "Vilnius".
        filteredCities.addAll(cities.filter { it.name.contains(searchQuery, true) })
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cityTitleTextView: TextView = itemView.findViewById(R.id.cityTitleTextView)
        val cityDistanceTextView: TextView = itemView.findViewById(R.id.cityDistanceTextView)
        val cityStopCounterTextView: TextView = itemView.findViewById(R.id.cityStopCounterTextView)
    }

}
