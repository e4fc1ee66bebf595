/*
 * Delivers the orders from a reply's data, or an empty list when the body or its data is null; a
 * null response skips the callback entirely.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Order
import lt.zalrovio.autopildyk.api.responses.OrdersResponse
import retrofit2.Response

internal class OrdersResponseHandler(val onResult: (List<Order>) -> Unit) : (Response<OrdersResponse>?) -> Unit {
    override fun invoke(response: Response<OrdersResponse>?) {
        response?.let { onResult(it.body()?.data ?: emptyList()) }
    }
}
