/*
 * Pairs a payload string with an integer amount, both required.
 */
package lt.zalrovio.autopildyk.api.models

class BankCardResult(
    val payload: String,
    val amount: Int
)
