/*
 * Declares the internal log tag used by the Log calls in FilterController.
 */
package lt.zalrovio.autopildyk.helpers

internal const val TAG = "FilterController"
