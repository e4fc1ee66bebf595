/*
 * Handles a charging-update reply by storing the finished flag on api, then passing success, retry
 * and failure callbacks plus false to api.isError.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Charging
import lt.zalrovio.autopildyk.api.responses.ChargeUpdateResponse
import retrofit2.Response

class UpdateChargingResponseHandler(
    internal val api: Api,
    internal val onResult: (Charging?) -> Unit
): (Response<ChargeUpdateResponse>) -> Unit {
    override fun invoke(it: Response<ChargeUpdateResponse>) {
        val data = it.body()
        // Set before isError runs, and null when the body or its data is missing, overwriting any
        // earlier value.
        api.finished = data?.data?.finished
        api.isError(data, UpdateChargingSuccess(this), UpdateChargingRetry(this), UpdateChargingFailure(this), false)
    }
}
