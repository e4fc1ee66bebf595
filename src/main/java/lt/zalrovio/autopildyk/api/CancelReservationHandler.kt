package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.responses.ReservationStopResponse
import retrofit2.Response

internal class CancelReservationHandler(
    val api: Api,
    val onComplete: () -> Unit,
    val reservationId: Int
): (Response<ReservationStopResponse>) -> Unit {

    override fun invoke(it: Response<ReservationStopResponse>) {
        // Only success and retry callbacks are given, and onComplete is reached through
        // CancelReservationSuccess.
        // A reply without a body (an HTTP error status) is a failure, not a completion.
        api.isError(it.body(), CancelReservationSuccess(this), CancelReservationRetry(this), missingIsError = true)
    }

}
