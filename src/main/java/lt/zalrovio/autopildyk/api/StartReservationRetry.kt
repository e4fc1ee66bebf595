/*
 * Repeats startReservation with the parent handler's outlet id, free flag and onResult.
 */
package lt.zalrovio.autopildyk.api

class StartReservationRetry(private val parent: StartReservationResponseHandler): () -> Unit {
    override fun invoke() {
        parent.api.startReservation(parent.outletId, parent.isFree, parent.onResult)
    }
}
