/*
 * Reissues updateCharging with the parent's onResult; it takes no id argument.
 */
package lt.zalrovio.autopildyk.api

class UpdateChargingRetry(private val parent: UpdateChargingResponseHandler): () -> Unit {
    override fun invoke() {
        parent.api.updateCharging(parent.onResult)
    }
}
