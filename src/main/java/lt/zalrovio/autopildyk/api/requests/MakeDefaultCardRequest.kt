/*
 * Body carrying a nullable payment method id under the key "paymentMethodId".
 */
package lt.zalrovio.autopildyk.api.requests

import com.google.gson.annotations.SerializedName

class MakeDefaultCardRequest(
    @SerializedName("paymentMethodId")
    val paymentMethodId: String?
)
