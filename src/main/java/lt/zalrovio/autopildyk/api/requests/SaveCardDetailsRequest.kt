/*
 * Card-save body with a return URL, merchant account and encrypted card token, each keyed by its
 * own property name.
 */
package lt.zalrovio.autopildyk.api.requests

import com.google.gson.annotations.SerializedName

class SaveCardDetailsRequest(
    @SerializedName("returnUrl")
    val returnUrl: String,
    @SerializedName("merchantAccount")
    val merchantAccount: String,
    @SerializedName("encryptedCardToken")
    val encryptedCardToken: String
)
