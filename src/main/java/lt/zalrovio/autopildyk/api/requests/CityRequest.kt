/*
 * Has no annotations, so Gson uses the property names as keys, and by default it omits a null
 * search.
 */
package lt.zalrovio.autopildyk.api.requests

class CityRequest(
    val latitude: Double,
    val longitude: Double,
    val search: String? = null
)
