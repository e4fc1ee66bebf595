package lt.zalrovio.autopildyk.fragments

/**
 * Bundle key under which the stations are passed as an argument.
 */
const val ARG_STATIONS = "stations"
