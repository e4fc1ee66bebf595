/*
 * Gson-serialized body holding only the merchant account, under the key "merchantAccount".
 */
package lt.zalrovio.autopildyk.api.requests

import com.google.gson.annotations.SerializedName

class ListCardsRequest(
    @SerializedName("merchantAccount")
    val merchantAccount: String
)
