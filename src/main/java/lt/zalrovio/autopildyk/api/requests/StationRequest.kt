package lt.zalrovio.autopildyk.api.requests

/**
 * No annotations, so the JSON keys are longitude, latitude and id.
 */
class StationRequest(
    val longitude: Double,
    val latitude: Double,
    val id: Int
)
