/*
 * Handles the reply to a start-reservation request by opening the balance screen on error -1000,
 * then routing the body through api.isError with a success and a retry callback.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Reservation
import lt.zalrovio.autopildyk.api.responses.ReservationStartResponse
import retrofit2.Response

/**
 * outletId and isFree are kept so StartReservationRetry can repeat the same request.
 */
class StartReservationResponseHandler(internal val api: Api, internal val onResult: (Reservation) -> Unit, internal val outletId: Int, internal val isFree: Boolean): (Response<ReservationStartResponse>) -> Unit {
    override fun invoke(it: Response<ReservationStartResponse>) {
        val data = it.body()
        // Error -1000 opens the balance screen
        if(data?.error == -1000) {
            // Does nothing if the weakly held object is gone.
            api.weakReference?.get()?.addBalanceFragment(false)
        }
        // Runs after the -1000 check, so the balance screen is requested before isError sees the
        // body.
        api.isError(data, StartReservationSuccess(this), StartReservationRetry(this))
    }
}
