/*
 * Retry step that repeats the add-card request with the handler's stored URL, account, token and
 * callbacks.
 */
package lt.zalrovio.autopildyk.api

internal class AddNewBankCardRetry(
    private val handler: AddNewBankCardHandler
): () -> Unit {

    override fun invoke() {
        handler.api.addNewBankCard(handler.returnUrl, handler.merchantAccount, handler.encryptedCardToken, handler.onResponse, handler.onFailure)
    }

}
