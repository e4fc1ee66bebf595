/*
 * Keeps one shared device location for the app, taken from the fused location provider, with a
 * fixed default position used until a real one arrives. The app calls initialize once, and every
 * later caller uses getInstance. A screen calls onResume with its context to check location
 * settings and start updates, and onPause to stop them. Each update passes through
 * locationCallback, which stores it in lastLocation and forwards it to locationChangeListener. The
 * getDistance overloads turn that location, or a fresh last-known one, into a distance to a target
 * point.
 */
package lt.zalrovio.autopildyk.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentSender
import android.location.Location
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import lt.zalrovio.autopildyk.activities.MainActivity
import timber.log.Timber

class LocationManager private constructor(context: Context) {
    /**
     * Uses the application context, so the client does not hold on to whichever screen created the
     * manager.
     */
    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context.applicationContext)
    /**
     * Called on each location delivered by locationCallback, so it can fire several times for one
     * batch; null means nobody is listening.
     */
    var locationChangeListener: ((location: Location)->Unit)? = null
    private var locationManager: android.location.LocationManager? = null
    /**
     * Has no initializer and no lateinit; the init block gives it its first value, so it is never
     * null.
     */
    var lastLocation: Location

    /**
     * Holds the screen context from onResume until onPause, and is null in between; onStart does
     * nothing while it is null.
     */
    var context: Context? = null
        private set
    private val metersInKilos = 1000F

    /**
     * Handles updates requested in onStart: a null result is ignored, and a batch is applied in
     * order, so lastLocation ends on the newest entry.
     */
    val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            if (locationResult == null)
                return

            for (location in locationResult.locations) {
                Timber.d("location: $location")
                lastLocation = location
                locationChangeListener?.invoke(location)
            }
        }
    }

    private val testLocations = listOf(Pair(55.9175,21.06861), Pair(55.9275, 21.06861), Pair(55.9275, 21.07861), Pair(55.9275, 21.17861), Pair(55.9375, 21.06861), Pair(55.9375, 21.16861) )

    init {
        // Also asks for the provider's last known location; when that task finishes, its result or
        // the default replaces the value set below.
        getLocation { lastLocation = it }

        // Start from the default location until a real one arrives
        val myLoc = Location("")
        myLoc.latitude = 54.687157
        myLoc.longitude = 25.279652
        lastLocation = myLoc
    }

    private var testCounter = 0
    var isPermissionGranted = false


    /**
     * Stops updates for any previous context, then checks the location settings
     * and starts receiving location updates for the given context
     *
     * @param context  the context of the caller
     */
    fun onResume(context: Context) {
        // Removes the updates registered for the previous context before switching, so two
        // onResume calls in a row do not register the callback twice.
        if (this.context != null)
            onDestroyView()
        this.context = context
        onStart()
    }

    fun onPause() {
        // Removes the location callback first, then drops the context so that onStart cannot run
        // against it.
        onDestroyView()
        context = null
    }

    @SuppressLint("MissingPermission")
    private fun onStart() {
        try {
            // Asks for updates about every 100 ms, but only once the device has moved at least 30
            // m since the last delivered fix.
            val locationRequest = LocationRequest.create().setSmallestDisplacement(30f).setInterval(100)
            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
                .setAlwaysShow(true)

            context?.let {context ->
                val client: SettingsClient = LocationServices.getSettingsClient(context)
                val task: Task<LocationSettingsResponse> =
                    client.checkLocationSettings(builder.build())

                // The settings result arrives later, while updates below are requested straight
                // away, whatever that result turns out to be.
                task.addOnCompleteListener { task ->
                    try {
                        // Throws ApiException when the current location settings do not meet the
                        // request.
                        task.getResult(ApiException::class.java)
                    } catch (exception: ApiException) {
                        when (exception.statusCode) {
                            // Only this status gets a response: the system dialog to change
                            // settings, whose result comes back to MainActivity under
                            // REQUEST_CHECK_SETTINGS. Every other status code is ignored.
                            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                                try {
                                    // Cast to a resolvable exception.
                                    val resolvable: ResolvableApiException =
                                        exception as ResolvableApiException
                                    // Show the dialog by calling startResolutionForResult().
                                    resolvable.startResolutionForResult(
                                        context as MainActivity,
                                        REQUEST_CHECK_SETTINGS
                                    )
                                } catch (e: IntentSender.SendIntentException) {
                                    // Ignore the error.
                                } catch (e: ClassCastException) {
                                    // Ignore the error.
                                }
                            }
                        }
                    }
                }
                // Requested without waiting for the settings check; a null looper sends callbacks
                // on the calling thread.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
            }

        } catch (ex: SecurityException){

        }
    }

    private fun onDestroyView() {
        // Also called from onResume when a context is already set, and from onPause.
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * Passes the last known location, or the default one, to [onLocationGet]
     */
    
    fun getLocation(onLocationGet:(Location) -> Unit){

        try {

            // Asynchronous: onLocationGet runs only once the task settles. A success with a null
            // location, a cancel, a failure, or a missing permission all produce the default
            // location. Only the success path writes lastLocation.
            fusedLocationClient.lastLocation
                .addOnSuccessListener { location: Location? ->
                    // Got last known location.
                    Timber.d("onSuccess: location: $location")
                    lastLocation = location ?: getDefaultLocation()
                    onLocationGet(lastLocation)

                }
                .addOnCanceledListener {
                    Timber.d("onCanceled")
                    onLocationGet(getDefaultLocation())
                }
                .addOnFailureListener {
                    onLocationGet(getDefaultLocation())
                    Timber.d("onFailureListener")
                }
        }catch (ex: SecurityException){
            onLocationGet(getDefaultLocation())
        }
    }

    
    @Suppress("MemberVisibilityCanBePrivate")
    private fun getDefaultLocation(): Location{
        val myLoc = Location("")
        myLoc.latitude = 54.687157
        myLoc.longitude = 25.279652

        return myLoc
    }

    /**
     * Reports kilometres to the point through a callback, measured from a fresh last-known
     * location, or from the default when none is available or the request fails. For example, 2500
     * m reported by distanceTo becomes 2.5.
     */
    fun getDistance(endLat: Double, endLng: Double, onDistanceCounted: (distance: Float) -> Unit){

        val endPoint = Location("")
        endPoint.latitude = endLat
        endPoint.longitude = endLng

        try {

            fusedLocationClient.lastLocation
                .addOnSuccessListener { location: Location? ->
                    // Got last known location. In some rare situations this can be null.
                    onDistanceCounted((location ?: getDefaultLocation()).distanceTo(endPoint) / metersInKilos)
                    Timber.d("onSuccessListener")
                }
                .addOnCanceledListener{
                    onDistanceCounted(getDefaultLocation().distanceTo(endPoint) / metersInKilos)
                    Timber.d("onCancelledListener")
                }
                .addOnFailureListener {
                    onDistanceCounted(getDefaultLocation().distanceTo(endPoint) / metersInKilos)
                    Timber.d("onFailureListener")
                }
        }catch (ex: SecurityException){
            onDistanceCounted(getDefaultLocation().distanceTo(endPoint) / metersInKilos)
        }
    }

    /**
     * Synchronous kilometres from the cached lastLocation, which may still be the default if no
     * fix has arrived yet.
     */
    fun getDistance(endLat: Double, endLng: Double): Float{

        val endLocation = Location("")
        endLocation.latitude = endLat
        endLocation.longitude = endLng

        return lastLocation.distanceTo(endLocation) / metersInKilos
    }

    /**
     * Unlike the other two overloads, this one returns metres: there is no division by
     * metersInKilos.
     */
    fun getDistance(endLat: Double, endLng: Double, myLoc: Location): Float{

        val endLocation = Location("")
        endLocation.latitude = endLat
        endLocation.longitude = endLng

        return myLoc.distanceTo(endLocation)
    }

    companion object {
        /**
         * The single instance is created from a Context; the fused client inside uses the
         * application context.
         */
        @SuppressLint("StaticFieldLeak")
        private lateinit var managerInstance: LocationManager
        private const val MIN_UPDATE_DISTANCE = 5
        private const val MIN_UPDATE_INTERVAL: Long = 3000
        const val REQUEST_CHECK_SETTINGS = 5024

        /**
         * Throws if initialize has not run yet, because managerInstance is lateinit.
         */
        fun getInstance(): LocationManager {
            return managerInstance
        }

        fun initialize(context: Context) {
            // Each call replaces the instance, so objects fetched earlier through getInstance keep
            // the old one.
            managerInstance = LocationManager(context)
        }

        private const val TAG = "LocationManager"
    }
}
