/*
 * Body carrying a single card token under the key "cardToken".
 */
package lt.zalrovio.autopildyk.api.requests

import com.google.gson.annotations.SerializedName

class SaveStripeCardDetailsRequest(
    @SerializedName("cardToken")
    val cardToken: String
)
