// Stand-in for CardException from the Stripe Android SDK (com.stripe.android.exception), a billing
// service that is not reachable here.
package com.stripe.android.exception

/**
 * A card was refused. [code] is one of Stripe's documented error codes, e.g. "incorrect_number",
 * "invalid_expiry_month", "invalid_expiry_year", "invalid_cvc" or "card_declined".
 */
class CardException(message: String, val code: String?) : Exception(message)
