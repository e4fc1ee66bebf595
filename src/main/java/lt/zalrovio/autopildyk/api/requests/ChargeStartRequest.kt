/*
 * Gson-serialized body carrying a single outlet id under the key "outlet_id".
 */
package lt.zalrovio.autopildyk.api.requests

import com.google.gson.annotations.SerializedName

class ChargeStartRequest(
    @SerializedName("outlet_id")
    val outletId: Int
)
