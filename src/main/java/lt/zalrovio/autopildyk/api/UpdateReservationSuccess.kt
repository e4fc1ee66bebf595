/*
 * Forwards the reservation to onResult unchanged, null included, so callers must handle null.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Reservation

class UpdateReservationSuccess(private val parent: UpdateReservationResponseHandler): (Reservation?) -> Unit {
    override fun invoke(reservation: Reservation?) {
        parent.onResult(reservation)
    }
}
