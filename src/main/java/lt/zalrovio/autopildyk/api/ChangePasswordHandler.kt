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
        // A reply without a body (an HTTP error status) is a failure, not a completion.
        api.isError(it.body(), ChangePasswordSuccess(this), ChangePasswordRetry(this), missingIsError = true)
    }

}
