package lt.zalrovio.autopildyk.api.models

/**
 * A card payment created for a top-up; amount is in cents.
 */
class StripePaymentIntent(
    val id: String,
    val amount: Int,
    val status: String?
)
