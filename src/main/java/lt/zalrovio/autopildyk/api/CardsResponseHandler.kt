/*
 * Handles a cards list reply, which may itself be null, by passing its body to api.isError with a
 * result forwarder and a retry that reuses the merchant account.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.CardsResponse
import lt.zalrovio.autopildyk.api.responses.CardsListResponse
import retrofit2.Response

internal class CardsResponseHandler(val api: Api, val onResult: (CardsResponse) -> Unit, val merchantAccount: String) : (Response<CardsListResponse>?) -> Unit {
    override fun invoke(response: Response<CardsListResponse>?) {
        api.isError(response?.body(), CardsResultForwarder(this), CardsRetry(this))
    }
}
