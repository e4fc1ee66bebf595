/*
 * Handles a reservation-update reply by storing the finished flag on api, then passing success,
 * retry and failure callbacks plus false to api.isError.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Reservation
import lt.zalrovio.autopildyk.api.responses.ReservationUpdateResponse
import retrofit2.Response

class UpdateReservationResponseHandler(
    internal val api: Api,
    internal val onResult: (Reservation?) -> Unit,
    internal val onError: () -> Unit
): (Response<ReservationUpdateResponse>) -> Unit {
    override fun invoke(it: Response<ReservationUpdateResponse>) {
        val data = it.body()
        // Null when the body or its data is missing, overwriting any earlier value.
        api.finished = data?.data?.finished
        api.isError(data, UpdateReservationSuccess(this), UpdateReservationRetry(this), UpdateReservationFailure(this), false)
    }
}
