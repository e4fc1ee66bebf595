/*
 * Holds the argument key under which StartChargeFragment stores its station number.
 */
@file:JvmName("StartChargeFragmentKt")

package lt.zalrovio.autopildyk.fragments

const val ARG_STATION_NR_NEW = "station_nr"
