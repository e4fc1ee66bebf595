/*
 * Holds a log tag that, being private, only this file can read.
 */
package lt.zalrovio.autopildyk.fragments.chargeStartFragment

private const val TAG = "ChargeStartViewModel"
