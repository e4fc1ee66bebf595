/*
 * Handles a cities reply by passing its body to api.isError, and keeps the coordinates and search
 * query so the retry can repeat the identical lookup.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.City
import lt.zalrovio.autopildyk.api.responses.CitiesResponse
import retrofit2.Response

internal class CitiesResponseHandler(val api: Api, val onResult: (List<City>) -> Unit, val latitude: Double, val longitude: Double, val searchQuery: String?) : (Response<CitiesResponse>) -> Unit {
    override fun invoke(it: Response<CitiesResponse>) {
        api.isError(it.body(), CitiesResultForwarder(this), CitiesRetry(this))
    }
}
