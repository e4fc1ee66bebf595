/*
 * Reservation start body with the outlet id under "outlet_id" and an integer under "free".
 */
package lt.zalrovio.autopildyk.api.requests

import com.google.gson.annotations.SerializedName

class ReservationStartRequest(
        @SerializedName("outlet_id")
        val outletId: Int,
        val free: Int
)
