/*
 * Reissues updateReservation with the parent's onResult and onError callbacks.
 */
package lt.zalrovio.autopildyk.api

class UpdateReservationRetry(private val parent: UpdateReservationResponseHandler): () -> Unit {
    override fun invoke() {
        parent.api.updateReservation(parent.onResult, parent.onError)
    }
}
