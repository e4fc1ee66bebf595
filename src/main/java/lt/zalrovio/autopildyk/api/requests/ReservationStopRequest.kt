/*
 * Body carrying a single reservation id under the key "reservation_id".
 */
package lt.zalrovio.autopildyk.api.requests

import com.google.gson.annotations.SerializedName

class ReservationStopRequest(
        @SerializedName("reservation_id")
        val reservationId: Int
)
