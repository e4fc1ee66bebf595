/*
 * Gson-serialized body with a return URL, an integer amount, a card token and a merchant account.
 */
package lt.zalrovio.autopildyk.api.requests

import com.google.gson.annotations.SerializedName

/**
 * The encryptedCardToken property goes out under the key "recurringDetailReference", not under its
 * own name.
 */
class CheckoutRequest(
    @SerializedName("returnUrl")
    val returnUrl: String,
    @SerializedName("amount")
    val amount: Int,
    @SerializedName("recurringDetailReference")
    val encryptedCardToken: String,
    @SerializedName("merchantAccount")
    val merchantAccount: String
)
