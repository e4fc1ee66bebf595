/*
 * Retry action that runs the city lookup again with the stored coordinates, query and callback.
 */
package lt.zalrovio.autopildyk.api

internal class CitiesRetry(val parent: CitiesResponseHandler) : () -> Unit {
    override fun invoke() = parent.api.getCities(parent.latitude, parent.longitude, parent.searchQuery, parent.onResult)
}
