package lt.zalrovio.autopildyk.fragments

/**
 * Request codes for started activities; keep them distinct to route results.
 */
private const val PLACE_PICKER_REQUEST = 14
private const val REQUEST_TAKE_PHOTO = 3
