/*
 * Reports failure by calling the parent's onResult with null.
 */
package lt.zalrovio.autopildyk.api

class UpdateChargingFailure(private val parent: UpdateChargingResponseHandler): () -> Unit {
    override fun invoke() {
        parent.onResult(null)
    }
}
