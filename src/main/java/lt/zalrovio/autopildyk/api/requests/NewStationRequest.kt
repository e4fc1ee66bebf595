/*
 * Station body with coordinates, street, city, a required detailed description and an optional
 * short info and image; the two description fields use snake_case keys.
 */
package lt.zalrovio.autopildyk.api.requests

import com.google.gson.annotations.SerializedName

class NewStationRequest (
	val latitude: Double,
	val longitude: Double,
	val street: String,
	val city: String,
	@SerializedName("short_info")
	val shortInfo: String?,
	@SerializedName("detailed_description")
	val detailedDescription: String,
	val image: String?
)
