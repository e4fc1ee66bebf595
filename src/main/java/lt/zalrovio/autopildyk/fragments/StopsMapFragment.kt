/*
 * Gets its stations as a Parcelable list in the arguments bundle and keeps them for when the map
 * is ready. MapView needs each fragment lifecycle call forwarded to it, which the overrides below
 * do. Once getMapAsync returns the map, each station with both coordinates becomes a marker tagged
 * with its Station, and the camera centers on LocationManager's last location.
 */
package lt.zalrovio.autopildyk.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.api.models.Station
import lt.zalrovio.autopildyk.fragments.chargeStartFragment.StopDetailsFragment
import lt.zalrovio.autopildyk.helpers.LocationManager
import lt.zalrovio.autopildyk.helpers.ToolbarOption

/**
 * The key that newInstance writes and onCreate reads.
 */
const val ARG_STATIONS = "stations"

/**
 * Shows the listed stations as markers around the current location; tapping a marker opens that
 * station's details, and the toolbar list button returns to the list.
 */
class StopsMapFragment : BasicFragment() {
    private var stations: List<Station> = emptyList()
    private lateinit var mapView: MapView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing list leaves stations empty, so no markers are placed.
            stations = it.getParcelableArrayList<Station>(ARG_STATIONS) ?: emptyList()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stops_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView = view.findViewById(R.id.stopsMapView)
        // MapView must receive onCreate here and the later lifecycle calls, or the map does not
        // draw or release its resources.
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync { map -> showStations(map) }
    }

    private fun showStations(map: GoogleMap) {
        for (station in stations) {
            // Stations lacking either coordinate are skipped.
            val latitude = station.latitude ?: continue
            val longitude = station.longitude ?: continue
            // The tag carries the Station so the click listener can get it back from the marker.
            map.addMarker(MarkerOptions().position(LatLng(latitude, longitude)).title(station.addressToShow))?.tag = station
        }
        val location = LocationManager.getInstance().lastLocation
        // The camera centers on the device location at zoom 11, not on the markers.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), MAP_ZOOM))
        map.setOnMarkerClickListener { marker ->
            (marker.tag as? Station)?.let {
                (activity as? MainActivity)?.addFragment(StopDetailsFragment.newInstance(it), "StopDetailsFragment")
            }
            // Returning true consumes the click, so the map skips its default info window and
            // camera move.
            true
        }
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        (activity as? MainActivity)?.setupNavigationBar(null, ToolbarOption.BURGER, ToolbarOption.LIST)
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    companion object {
        private const val MAP_ZOOM = 11f

        @JvmStatic
        fun newInstance(stations: List<Station>) =
            StopsMapFragment().apply {
                arguments = Bundle().apply {
                    // Copied into an ArrayList because putParcelableArrayList takes only that
                    // type.
                    putParcelableArrayList(ARG_STATIONS, ArrayList(stations))
                }
            }
    }
}
