/*
 * Coordinates plus left, right, top and bottom doubles, serialized under their property names.
 */
package lt.zalrovio.autopildyk.api.requests

class StationsRequest(
    val latitude: Double,
    val longitude: Double,
    val left: Double,
    val right: Double,
    val top: Double,
    val bottom: Double
)
