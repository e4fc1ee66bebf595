package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Reservation

class UpdateReservationSuccess(private val parent: UpdateReservationResponseHandler): (Reservation?) -> Unit {
    override fun invoke(p1: Reservation?) {
        // A null reservation is forwarded as is, not dropped.
        parent.onResult(p1)
    }
}
