/*
 * Forwards the city list to the callback, turning a null list into an empty one.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.City

internal class CitiesResultForwarder(val parent: CitiesResponseHandler) : (List<City>?) -> Unit {
    override fun invoke(list: List<City>?) = parent.onResult(list ?: emptyList())
}
