/*
 * Reissues stopCharging for the parent's charge id with the same onResult callback.
 */
package lt.zalrovio.autopildyk.api

class StopChargingRetry(private val parent: StopChargingResponseHandler): () -> Unit {
    override fun invoke() {
        parent.api.stopCharging(parent.chargeId, parent.onResult)
    }
}
