/*
 * Handles the reply to a stop-charging request by first setting a stop or start error flag on the
 * weakly held object for the listed codes. It then passes the body to api.isError with
 * StopChargingSuccess and StopChargingRetry.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Charging
import lt.zalrovio.autopildyk.api.responses.ChargeStopResponse
import retrofit2.Response

class StopChargingResponseHandler(internal val api: Api, internal val onResult: (Charging) -> Unit, internal val chargeId: Int): (Response<ChargeStopResponse>) -> Unit {
    override fun invoke(it: Response<ChargeStopResponse>) {
        val data = it.body()
        // -602 marks a stop error; -600, -803 and -601 mark a start error
        if(data?.error == -602) {
            api.weakReference?.get()?.setChargeStopError(true)
        } else if(data?.error == -600) {
            api.weakReference?.get()?.setChargeStartError(true)
        } else if (data?.error == -803) {
            api.weakReference?.get()?.setChargeStartError(true)
        } else if (data?.error == -601) {
            api.weakReference?.get()?.setChargeStartError(true)
        }

        // Runs whether or not a flag was set above.
        api.isError(data, StopChargingSuccess(this), StopChargingRetry(this))
    }
}
