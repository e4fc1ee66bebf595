/*
 * Gson-serialized body carrying a single charge id under the key "charge_id".
 */
package lt.zalrovio.autopildyk.api.requests

import com.google.gson.annotations.SerializedName

class ChargeStopRequest(
    @SerializedName("charge_id")
    val chargeId: Int
)
