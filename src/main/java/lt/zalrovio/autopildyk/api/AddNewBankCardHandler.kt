/*
 * Handles the reply to adding a bank card: known refusals go straight to onFailure, and any other
 * reply, even a missing body, goes to api.isError with success, retry and no-op steps built from
 * this handler.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.responses.PaymentResultResponse
import retrofit2.Response

internal class AddNewBankCardHandler(
    val api: Api,
    val onFailure: (String?) -> Unit,
    val onResponse: (String) -> Unit,
    val returnUrl: String,
    val merchantAccount: String,
    val encryptedCardToken: String
): (Response<PaymentResultResponse>?) -> Unit {

    override fun invoke(response: Response<PaymentResultResponse>?) {
        val body = response?.body()

        // Expired or refused cards report the result code, a declined CVC reports the refusal reason
        if (body?.data?.refusalReason != "Expired Card" && body?.data?.refusalReason != "Refused") {
            if (body?.data?.refusalReason != "CVC Declined") {
                // A null body also lands here, since a null refusalReason matches none of the
                // three strings.
                api.isError(body, AddNewBankCardRecurringHandler(this, body), AddNewBankCardRetry(this), AddNewBankCardNoop)
            } else {
                onFailure(body?.data?.refusalReason)
            }
        } else {
            onFailure(body?.data?.resultCode)
        }

    }

}
