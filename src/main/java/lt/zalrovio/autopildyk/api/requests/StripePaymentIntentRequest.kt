/*
 * Body with an integer amount and a non-null payment method id, whose keys match the property
 * names.
 */
package lt.zalrovio.autopildyk.api.requests

import com.google.gson.annotations.SerializedName

class StripePaymentIntentRequest(
    @SerializedName("amount")
    val amount:Int,
    @SerializedName("paymentMethodId")
    val paymentMethodId:String
) {
}
