/*
 * Success step for adding a bank card.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.PaymentResult
import lt.zalrovio.autopildyk.api.responses.PaymentResultResponse

internal class AddNewBankCardRecurringHandler(
    private val handler: AddNewBankCardHandler,
    private val body: PaymentResultResponse?
): (PaymentResult?) -> Unit {

    override fun invoke(result: PaymentResult?) {
        // Ignores the passed result and reads the stored body instead, so a missing reference
        // reaches onResponse as the text "null".
        handler.onResponse(body?.data?.additionalData?.recurringDetailReference.toString())
    }

}
