/*
 * Holds a station_nr argument key, the same string as ARG_STATION_NR_NEW.
 */
@file:JvmName("StartChargeOutletFragmentKt")

package lt.zalrovio.autopildyk.fragments

const val ARG_STATION_NR = "station_nr"
