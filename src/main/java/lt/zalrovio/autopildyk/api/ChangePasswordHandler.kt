package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.responses.ChangePasswordResponse
import retrofit2.Response

internal class ChangePasswordHandler(
    val api: Api,
    val onComplete: () -> Unit,
    val oldPassword: String,
    val newPassword: String
): (Response<ChangePasswordResponse>) -> Unit {

    override fun invoke(it: Response<ChangePasswordResponse>) {
        // Only success and retry callbacks are passed, and the retry resends both stored
        // passwords.
        api.isError(it.body(), ChangePasswordSuccess(this), ChangePasswordRetry(this))
    }

}
