/*
 * Holds a card payment request whose fields are all required and non-null.
 */
package lt.zalrovio.autopildyk.api.models

class BankCard(
    val merchantAccount: String,
    val channel: String,
    val countryCode: String,
    val shopperLocale: String,
    val token: String,
    val returnUrl: String,
    val amount: Int
)
