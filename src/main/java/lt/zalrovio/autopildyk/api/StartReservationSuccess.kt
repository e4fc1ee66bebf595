/*
 * Forwards a non-null reservation to the parent's onResult; a null reservation calls nothing.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Reservation

class StartReservationSuccess(private val parent: StartReservationResponseHandler): (Reservation?) -> Unit {
    override fun invoke(reservation: Reservation?) {
        reservation?.let { parent.onResult(it) }
    }
}
