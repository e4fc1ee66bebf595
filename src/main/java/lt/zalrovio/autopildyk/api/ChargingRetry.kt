/*
 * Retry action that restarts charging on the same outlet with the same callback.
 */
package lt.zalrovio.autopildyk.api

internal class ChargingRetry(val parent: StartChargingResponseHandler) : () -> Unit {
    override fun invoke() = parent.api.startCharging(parent.outletId, parent.onResponse)
}
