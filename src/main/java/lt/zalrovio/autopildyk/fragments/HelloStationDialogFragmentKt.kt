/*
 * Holds the bundle key that HelloStationDialogFragment uses to store and read its station
 * identifier.
 */
@file:JvmName("HelloStationDialogFragmentKt")

package lt.zalrovio.autopildyk.fragments

const val ARG_STATION = "station_nr"
