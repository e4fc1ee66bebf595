package lt.zalrovio.autopildyk.api.models

/**
 * A saved payment card as the card endpoints return it; exactly one card of a user is the default.
 */
class StripeCard(
    val id: String,
    var default: Boolean,
    val card: Card
) {
    /**
     * brand is lower case, e.g. "visa" or "mastercard".
     */
    class Card(val brand: String, val last4: String)
}
