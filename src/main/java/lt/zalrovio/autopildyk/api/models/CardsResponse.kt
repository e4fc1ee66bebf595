/*
 * Models a stored-card response through Gson SerializedName keys. The response holds a creation
 * date, a shopper reference and a list of details. Each detail wraps one RecurringDetail, which
 * holds a Card plus variant and reference strings.
 */
package lt.zalrovio.autopildyk.api.models

import com.google.gson.annotations.SerializedName

/**
 * Only this outer type is a data class, so equals compares the nested Details by reference.
 */
data class CardsResponse(
    @SerializedName("creationDate")
    val creationDate: String,
    @SerializedName("details")
    val details: List<Details>,
    @SerializedName("shopperReference")
    val shopperReference: String
) {
    /**
     * The key is capitalised, RecurringDetail, and must match that case exactly.
     */
    class Details(
        @SerializedName("RecurringDetail")
        val recurringDetail: RecurringDetail
    )

    class RecurringDetail(
        @SerializedName("card")
        val card: Card,
        @SerializedName("paymentMethodVariant")
        val paymentMethodVariant: String,
        @SerializedName("variant")
        val variant: String,
        @SerializedName("recurringDetailReference")
        val recurringDetailReference: String
    )

    /**
     * Expiry month and year are kept as strings rather than numbers.
     */
    class Card(
        @SerializedName("expiryMonth")
        val expiryMonth: String,
        @SerializedName("expiryYear")
        val expiryYear: String,
        @SerializedName("holderName")
        val holderName: String,
        @SerializedName("number")
        val number: String
    )
}
