// Stand-in for the Stripe Android SDK's Stripe client (com.stripe.android), a billing service that
// is not reachable here. createToken checks the card itself and then answers DECLINED, unless a
// test has set Stripe.approveCards. Nothing in the app sets it. It remembers the brand and last
// four digits of each card it made a token for, which the backend stand-in asks for.
package com.stripe.android

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.stripe.android.exception.CardException
import com.stripe.android.model.Card
import com.stripe.android.model.Token

import java.util.Calendar
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Turns card details into a token.
 */
class Stripe(context: Context, publishableKey: String) {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Checks the number (digits, length, Luhn), the expiry (month 1-12, not past) and the CVC.
     * A card that fails gets onError with a CardException carrying the matching code; a valid card
     * gets "card_declined", or a Token with a new id when [approveCards] is set. The callback runs
     * on the main looper.
     */
    fun createToken(card: Card, callback: ApiResultCallback<Token>) {
        val error = validate(card)
            ?: if (!approveCards) CardException("Your card was declined.", "card_declined") else null
        val number = card.number ?: ""
        val token = if (error != null) null else
            Token("tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24))
                .also { issued[it.id] = brand(number) to number.takeLast(4) }
        handler.post {
            if (token == null)
                callback.onError(error!!)
            else
                callback.onSuccess(token)
        }
    }

    private fun validate(card: Card): CardException? {
        val number = card.number ?: ""
        if (number.length !in 12..19 || !number.all { it in '0'..'9' } || !luhn(number))
            return CardException("Your card number is incorrect.", "incorrect_number")

        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH) + 1
        val expMonth = card.expMonth ?: 0
        val expYear = card.expYear ?: 0
        if (expMonth !in 1..12)
            return CardException("Your card's expiration month is invalid.", "invalid_expiry_month")
        if (expYear < year)
            return CardException("Your card's expiration year is invalid.", "invalid_expiry_year")
        if (expYear == year && expMonth < month)
            return CardException("Your card's expiration month is invalid.", "invalid_expiry_month")

        val cvc = card.cvc ?: ""
        if (cvc.length !in 3..4 || !cvc.all { it in '0'..'9' })
            return CardException("Your card's security code is invalid.", "invalid_cvc")
        return null
    }

    // Doubles every second digit from the right; the sum must be a multiple of 10.
    private fun luhn(number: String): Boolean {
        var sum = 0
        for ((index, char) in number.reversed().withIndex()) {
            var digit = char - '0'
            if (index % 2 == 1) {
                digit *= 2
                if (digit > 9)
                    digit -= 9
            }
            sum += digit
        }
        return sum % 10 == 0
    }

    // Visa numbers start with 4, Mastercard's with 51-55 or 2221-2720.
    private fun brand(number: String): String = when {
        number.startsWith("4") -> "visa"
        number.take(2).toInt() in 51..55 || number.take(4).toInt() in 2221..2720 -> "mastercard"
        else -> "unknown"
    }

    companion object {
        private val issued = ConcurrentHashMap<String, Pair<String, String>>()

        /**
         * The brand and last four digits of the card a token was made from, as the payment
         * provider tells a server that holds the token; null for a token it never issued.
         */
        @JvmStatic
        fun cardOf(tokenId: String): Pair<String, String>? = issued[tokenId]

        /**
         * TEST-ONLY switch: when true, valid cards get a token instead of "card_declined".
         * Default false; only a test may set it, nothing in the app does.
         */
        @JvmStatic
        @Volatile
        var approveCards = false
    }
}
