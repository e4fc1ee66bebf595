package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Reservation

class StartReservationSuccess(private val parent: StartReservationResponseHandler): (Reservation?) -> Unit {
    override fun invoke(p1: Reservation?) {
        // A null reservation is dropped, so onResult never sees null.
        p1?.let { parent.onResult(it) }
    }
}
