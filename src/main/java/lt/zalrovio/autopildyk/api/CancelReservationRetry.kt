/*
 * Retry step that repeats cancelling the same reservation id with the original onComplete.
 */
package lt.zalrovio.autopildyk.api

internal class CancelReservationRetry(
    private val handler: CancelReservationHandler
): () -> Unit {

    override fun invoke() {
        handler.api.cancelReservation(handler.reservationId, handler.onComplete)
    }

}
