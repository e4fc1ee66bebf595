/*
 * Holds bank payment fields as nullable strings, amounts included, so any may be absent.
 */
package lt.zalrovio.autopildyk.api.models

class Banks(
    val url: String?,
    val type: String?,
    val bank: String?,
    val bank_transaction: String?,
    val amount: String?,
    val currency_amount: String?,
    val currency: String?,
    val state: String?
)
