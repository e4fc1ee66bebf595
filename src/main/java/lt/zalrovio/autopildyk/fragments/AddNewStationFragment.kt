/*
 * Lets the user propose a new station through a form with four parts: a static map preview showing
 * either the device's current position or a place chosen in the place picker, an optional camera
 * photo, a description, and a consent checkbox. Location and place results flow through
 * showLocation or updateAddress into selectedCoordinates and the address and city labels.
 * photoFile holds the captured image between the camera intent and onResume. checkFields enables
 * the submit button only when coordinates exist and the box is ticked. addStation then posts the
 * form through Api and leaves the screen on success. The embedded MapView relies on each lifecycle
 * callback being forwarded to it.
 */
package lt.zalrovio.autopildyk.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.gms.location.places.ui.PlacePicker
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.helpers.GlideApp
import lt.zalrovio.autopildyk.helpers.LocationManager
import lt.zalrovio.autopildyk.helpers.SnackBar
import lt.zalrovio.autopildyk.helpers.ToolbarOption

import timber.log.Timber

private const val PLACE_PICKER_REQUEST = 14
private const val REQUEST_TAKE_PHOTO = 3


class AddNewStationFragment : BasicFragment(), OnMapReadyCallback {

    /**
     * Embedded map view that receives onCreate in onCreateView and every later lifecycle callback
     * from the overrides below; without them it does not render.
     */
    private var mMap: MapView? = null
    lateinit var mCurrentPhotoPath: String
    /**
     * Target file handed to the camera; it is kept after a successful capture, reset to null on a
     * cancelled one, and passed to addNewStation.
     */
    var photoFile: File? = null
    /**
     * Chosen station position, set by showLocation and by a place-picker result; it must be
     * non-null before checkFields enables the submit button.
     */
    private var selectedCoordinates: LatLng? = null

    companion object {
        const val TAG = "AddNewStationFragment"

        /**
         * Request codes that onActivityResult matches to tell camera results from place-picker
         * results.
         */
        private const val REQUEST_IMAGE_CAPTURE = 3
        private const val REQUEST_PLACE_PICKER = 14

        /**
         * Returns a fragment with an empty arguments bundle; no parameters are passed in.
         */
        @JvmStatic
        fun newInstance() =
            AddNewStationFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_add_new_station, container, false)

        //Initializing the MapView
        mMap = rootView?.findViewById(R.id.newStationLocationMapView)

        //Forwarding the creation to the MapView
        mMap?.onCreate(savedInstanceState)

        return rootView
    }

    private fun setupCheckBoxText() {
        val textStart = getString(R.string.new_station_privacy_policy_start)
        val textEnd = getString(R.string.new_station_privacy_policy_end)
        val text = "$textStart $textEnd"

        val spannableString = SpannableString(text)
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(textView: View) {
                (activity as MainActivity).addTextFragment("Test text")
                (activity as? MainActivity)?.setupNavigationBar(
                    getString(R.string.new_station_title),
                    ToolbarOption.BACK
                )
            }
        }

        spannableString.setSpan(UnderlineSpan(), text.length - textEnd.length, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan1, text.length - textEnd.length, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        view!!.findViewById<AppCompatCheckBox>(R.id.newStationCheckBox).movementMethod =
            LinkMovementMethod()
        view!!.findViewById<AppCompatCheckBox>(R.id.newStationCheckBox)
            .setText(spannableString)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Plain consent text for the checkbox; ticking or unticking it re-runs checkFields below.
        requireView().findViewById<AppCompatCheckBox>(R.id.newStationCheckBox)
            .text = getString(R.string.new_station_privacy_policy)

        // The map loads asynchronously; onMapReady runs once it is available and starts the
        // current-location lookup.
        mMap?.getMapAsync(this)

        requireView().findViewById<AppCompatImageView>(R.id.newStationPhotoImageView)
            .setOnClickListener {
                dispatchTakePictureIntent()
            }

        // Re-evaluates the submit button on each description edit; the description is sent as
        // typed and may be empty.
        requireView().findViewById<EditText>(R.id.newStationDescriptionEditText)
            .addTextChangedListener(getTextWather())

        requireView().findViewById<AppCompatCheckBox>(R.id.newStationCheckBox)
            .setOnCheckedChangeListener { _, _ ->
                checkFields()
            }

        requireView().findViewById<AppCompatButton>(R.id.addNewStationButton).setOnClickListener {
            addStation()
        }
    }

    /**
     * Only onTextChanged does work; the other two callbacks are required by the interface and left
     * empty.
     */
    fun getTextWather(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                checkFields()
            }

        }
    }

    /**
     * Forwards saved state so the MapView can restore itself from the bundle later passed to its
     * onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMap?.onSaveInstanceState(outState)
    }

    /**
     * Creates an empty JPEG file for the camera to write into. Its name is JPEG_ plus a
     * yyyyMMdd_HHmmss timestamp and an underscore, then random characters added by createTempFile,
     * then .jpg. It throws IOException if the file cannot be created.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp =
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        // This is the app-specific external pictures folder; if there is no activity it is null,
        // and createTempFile then uses the system temp directory.
        val storageDir: File? = getActivity()?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            "JPEG_${timeStamp}_", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        )
    }

    /**
     * Launches the camera only when some app can handle the capture intent and the target file was
     * created; otherwise nothing happens.
     */
    private fun dispatchTakePictureIntent() {
        getActivity()?.let { context ->
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Ensure that there's a camera activity to handle the intent
            if (intent.resolveActivity(context.packageManager) != null) {
                // photoFile is set before the camera returns, so onActivityResult has to clear it
                // if the result is not OK.
                photoFile = try {
                    createImageFile()
                } catch (ex: IOException) {
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {
                    // Shares the file with the camera app as a content URI; the authority must
                    // match a FileProvider declared by the app, or getUriForFile throws.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        context,
                        "lt.zalrovio.autopildyk.fileprovider",
                        it
                    )
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
                }
            }
        }
    }

    /**
     * This also runs after returning from the camera or place picker, so it refreshes the photo
     * preview, the photo hint and the button state from the current fields.
     */
    override fun onResume() {
        super.onResume()
        mMap?.onResume()
        (activity as? MainActivity)?.setupNavigationBar(
            getString(R.string.new_station_title),
            ToolbarOption.BURGER
        )

        GlideApp.with(this).load(photoFile)
            .into(requireView().findViewById<AppCompatImageView>(R.id.newStationPhotoImageView))
        checkFields()

        if (photoFile == null) {
            requireView().findViewById<TextView>(R.id.newStationPhotoTextView).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.newStationPhotoTextView).visibility =
                View.GONE

        }

    }

    override fun onPause() {
        super.onPause()
        mMap?.onPause()
    }

    override fun onStart() {
        super.onStart()
        mMap?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mMap?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMap?.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMap?.onLowMemory()
    }

    /**
     * Makes the map a static preview whose taps open the place picker, then centres it on the
     * device's current position.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        googleMap?.uiSettings?.isRotateGesturesEnabled = false
        googleMap?.uiSettings?.isScrollGesturesEnabled = false
        googleMap?.uiSettings?.isMyLocationButtonEnabled = false
        // Turns off every gesture, zoom and tilt included, so the map cannot be moved by hand.
        googleMap?.uiSettings?.isAllGesturesEnabled = false

        // Returning true consumes the marker click, so the map's default marker handling does not
        // run alongside the picker.
        googleMap?.setOnMarkerClickListener {
            showPlacePicker()
            true
        }

        googleMap?.setOnMapClickListener {
            showPlacePicker()
            Timber.d("map clicked")
        }

        // Keep the my-location layer off when location access is granted
        if (ContextCompat.checkSelfPermission(
                activity!!.applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED) {
            googleMap?.isMyLocationEnabled = false
        }

        // The location callback reverse-geocodes the position, fills the address line and city,
        // drops a marker, and calls showLocation to store selectedCoordinates and zoom in.
        googleMap?.let { map ->
            LocationManager.getInstance().getLocation { coordinates ->
                getActivity()?.let {
                    val geocoder = Geocoder(it)
                    // With a limit of 1 the list holds zero or one entries, so lastOrNull gives
                    // that entry or null, and a null result leaves both labels blank.
                    val addresses = geocoder.getFromLocation(coordinates.latitude, coordinates.longitude, 1)
                    val address = addresses?.lastOrNull()
                    requireView().findViewById<TextView>(R.id.newStationAddressTextView).text = address?.getAddressLine(0)
                    requireView().findViewById<TextView>(R.id.newStationCityTextView).text = address?.locality
                    map.addMarker(MarkerOptions().position(LatLng(coordinates.latitude, coordinates.longitude)))
                    showLocation(map, coordinates)
                }
            }
        }
    }

    private fun showPlacePicker() {
        val intent = PlacePicker.IntentBuilder().build(activity)
        startActivityForResult(intent, REQUEST_PLACE_PICKER)
    }

    /**
     * Handles the results of the two launched activities and passes any other request code to the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_PLACE_PICKER -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing place ends handling and leaves the current selection unchanged.
                    if (PlacePicker.getPlace(activity, data) == null) {
                        return
                    }

                    val place = PlacePicker.getPlace(activity, data)
                    // Coordinates are stored before geocoding, so checkFields accepts a picked
                    // place even when updateAddress finds no address match.
                    selectedCoordinates = place.latLng
                    updateAddress(place.latLng, place.address.toString())
                }
                return
            }
            REQUEST_IMAGE_CAPTURE -> {
                // A cancelled or failed capture drops the file, so onResume shows the photo hint
                // again and addNewStation receives no photo.
                if (resultCode != Activity.RESULT_OK) {
                    photoFile = null
                }
                return
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Forward-geocodes the picked place's address text to fill street name and city; the marker
     * itself always goes at latLng.
     */
    private fun updateAddress(latLng: LatLng, address: String) {
        getActivity()?.let {
            val geocoder = Geocoder(it)
            val addresses = geocoder.getFromLocationName(address, 1)
            val geocodedAddress = addresses?.lastOrNull()
            requireView().findViewById<TextView>(R.id.newStationAddressTextView).text =
                geocodedAddress?.thoroughfare
            requireView().findViewById<TextView>(R.id.newStationCityTextView).text =
                geocodedAddress?.locality
            // Clears any earlier marker and places one at the picked point, but moves the camera
            // only when geocoding found a match.
            mMap?.getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(googleMap: GoogleMap?) {
                    googleMap?.clear()
                    googleMap?.addMarker(MarkerOptions().position(latLng))

                    if (geocodedAddress != null) {
                        // showLocation takes a Location, so one is built from latLng; this re-sets
                        // selectedCoordinates to the same point.
                        val location = Location("")
                        location.latitude = latLng.latitude
                        location.longitude = latLng.longitude
                        showLocation(googleMap!!, location)
                    }
                }
            })
        }
    }

    /**
     * The button needs both a known location and a ticked box. For example, a found position with
     * the box unticked leaves it disabled, and ticking the box enables it.
     */
    private fun checkFields() {
        val addStationButton = requireView().findViewById<AppCompatButton>(R.id.addNewStationButton)
        val newStationCheckBox = requireView().findViewById<AppCompatCheckBox>(R.id.newStationCheckBox)
        addStationButton.isEnabled = selectedCoordinates != null && newStationCheckBox.isChecked
    }

    /**
     * Stores the position as selectedCoordinates and animates the camera to it at zoom level 12.
     */
    internal fun showLocation(googleMap: GoogleMap, location: Location) {
        selectedCoordinates = LatLng(location.latitude, location.longitude)
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
            LatLng(
                location!!.latitude,
                location.longitude
            ), 12f
        )
        googleMap!!.animateCamera(cameraUpdate)
    }

    /**
     * Shows the loading indicator, then sends the photo, coordinates, labels and description to
     * Api; the callback's boolean picks onSuccess or onError.
     */
    private fun addStation() {
        (activity as? MainActivity)?.showLoading(null)


        // The 0.0 fallbacks apply only to null coordinates; address and city are whatever the
        // labels currently show, possibly blank.
        Api.getInstance().addNewStation(
            photoFile,
            selectedCoordinates?.latitude ?: 0.0,
            selectedCoordinates?.longitude ?: 0.0,
            requireView().findViewById<TextView>(R.id.newStationAddressTextView).text.toString(),
            requireView().findViewById<TextView>(R.id.newStationCityTextView).text.toString(),
            requireView().findViewById<EditText>(R.id.newStationDescriptionEditText)?.text.toString()
        ) {
            if (it) {
                onSuccess()
            } else {
                onError()
            }
        }
    }

    /**
     * Hides the loading indicator, shows the success text through the SnackBar helper, and leaves
     * the screen through back navigation.
     */
    private fun onSuccess() {
        (activity as? MainActivity)?.hideLoading()
        SnackBar.getInstance().showError(getString(R.string.new_station_success_text))
        activity?.onBackPressed()
    }

    /**
     * On failure only the loading indicator is hidden, so the form and its input stay on screen.
     */
    private fun onError() {
        (activity as? MainActivity)?.hideLoading()
    }
}
