// Stand-in for Card from the Stripe Android SDK (com.stripe.android.model), a billing service that
// is not reachable here: the card details that Stripe.createToken checks.
package com.stripe.android.model

/**
 * Card details. [number] keeps only what was typed apart from spaces and dashes.
 */
class Card private constructor(
    val number: String?,
    val expMonth: Int?,
    val expYear: Int?,
    val cvc: String?,
    val name: String?
) {

    /**
     * Builds a card with the holder's name.
     */
    class Builder(
        private val number: String?,
        private val expMonth: Int?,
        private val expYear: Int?,
        private val cvc: String?
    ) {
        private var name: String? = null

        fun name(name: String?): Builder {
            this.name = name
            return this
        }

        fun build(): Card = Card(normalize(number), expMonth, expYear, cvc?.trim(), name)
    }

    companion object {
        @JvmStatic
        fun create(number: String?, expMonth: Int?, expYear: Int?, cvc: String?): Card =
            Card(normalize(number), expMonth, expYear, cvc?.trim(), null)

        private fun normalize(number: String?): String? = number?.replace(" ", "")?.replace("-", "")
    }
}
