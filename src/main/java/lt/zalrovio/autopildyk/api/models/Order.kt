/*
 * Describes an order whose JSON keys map to fields through @SerializedName. Unlike Charging, it
 * reads imageUrl from logo_url_details, keeps freeTimeUsed as text and type as a number, and may
 * nest further Order objects in orders.
 */
package lt.zalrovio.autopildyk.api.models

import com.google.gson.annotations.SerializedName

/**
 * Not every parameter has a default, so Gson builds this class without calling its constructor.
 * The empty-string and zero defaults and the non-null types are therefore not enforced, and a
 * missing key leaves its field null or zero.
 */
class Order (
        var id: Int?,
        @SerializedName("job_uid")
        var jobUid: String?,
        @SerializedName("outlet_id")
        var outletId: Int,
        @SerializedName("outlet_uid")
        var outletUid: String = "",
        @SerializedName("station_uid")
        var stationUid: String = "",
        @SerializedName("station_id")
        var stationId: Int = 0,
        @SerializedName("user_id")
        var userId: Int = 0,
        @SerializedName("reservationorcharge")
        var reservationCharge: String?,
        @SerializedName("reservation_type")
        var reservationType: String?,
        @SerializedName("start_time")
        var startTime: Long,
        @SerializedName("end_time")
        var endTime: Long,
        @SerializedName("free_time_used")
        var freeTimeUsed: String?,
        var energy: Int,
        @SerializedName("total_price")
        var totalPrice: Double,
        var finished: Int,
        var currency: String,
        var free: Int,
        @SerializedName("logo_url_details")
        var imageUrl: String,
        @SerializedName("identifier")
        var identifier: String?,
        var street: String,
        var city: String,
        var type: Int,
        var orders: List<Order>? = null
){
}
