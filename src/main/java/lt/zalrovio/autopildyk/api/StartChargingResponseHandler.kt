/*
 * Handles a start-charging reply in two steps: certain error codes in the body first update the
 * screen held by api.weakReference, then the body goes to api.isError with a forwarder and a retry
 * on the same outlet.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Charging
import lt.zalrovio.autopildyk.api.responses.ChargeStartResponse
import retrofit2.Response

internal class StartChargingResponseHandler(val api: Api, val onResponse: (Charging?) -> Unit, val outletId: Int) : (Response<ChargeStartResponse>) -> Unit {
    override fun invoke(it: Response<ChargeStartResponse>) {
        val response = it.body()
        // -1000 opens the balance screen; the other known codes flag a charge start error
        if (response?.error == -1000) {
            // Does nothing if the weak reference is absent or its target has been cleared.
            api.weakReference?.get()?.addBalanceFragment(true)
        } else if (response?.error == -600) {
            api.weakReference?.get()?.setChargeStartError(true)
        } else if (response?.error == -803) {
            api.weakReference?.get()?.setChargeStartError(true)
        } else if (response?.error == -602) {
            api.weakReference?.get()?.setChargeStartError(true)
        } else if (response?.error == -601) {
            api.weakReference?.get()?.setChargeStartError(true)
        }

        // Runs for every reply, including the error codes handled above, so isError still receives
        // each of them.
        api.isError(response, ChargingResultForwarder(this), ChargingRetry(this))
    }
}
