/*
 * Handles a balance reply by passing its body to api.isError, with BalanceOrDefault as the result
 * callback and BalanceRetry as the retry action.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Balance
import lt.zalrovio.autopildyk.api.responses.BalanceResponse
import retrofit2.Response

internal class BalanceResponseHandler(val api: Api, val onResponse: (Balance) -> Unit) : (Response<BalanceResponse>) -> Unit {
    override fun invoke(it: Response<BalanceResponse>) {
        api.isError(it.body(), BalanceOrDefault(this), BalanceRetry(this))
    }
}
