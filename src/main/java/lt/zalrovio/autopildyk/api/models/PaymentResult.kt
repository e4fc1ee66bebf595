/*
 * Holds a Gson-decoded payment response; additionalData maps to a nested object.
 */
package lt.zalrovio.autopildyk.api.models

import com.google.gson.annotations.SerializedName

class PaymentResult(
        @SerializedName("additionalData") val additionalData: AdditionalData,
        @SerializedName("refusalReason") val refusalReason: String,
        @SerializedName("pspReference") val pspReference: String,
        @SerializedName("resultCode") val resultCode: String,
        @SerializedName("authCode") val authCode: String) {

    /**
     * The dotted name is matched as one literal JSON key, not as a path into a nested object.
     */
    class AdditionalData(@SerializedName("recurring.recurringDetailReference") val recurringDetailReference: String)
}
