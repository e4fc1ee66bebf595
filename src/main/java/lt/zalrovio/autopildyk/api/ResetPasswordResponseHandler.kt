package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.responses.ResetPasswordResponse
import retrofit2.Response

/**
 * Email and phone are kept only for ResetPasswordRetry.
 */
internal class ResetPasswordResponseHandler(val api: Api, val onComplete: () -> Unit, val email: String?, val phone: String?) : (Response<ResetPasswordResponse>) -> Unit {
    override fun invoke(it: Response<ResetPasswordResponse>) {
        // A reply without a body (an HTTP error status) is a failure, not a completion.
        api.isError(it.body(), ResetPasswordDone(this), ResetPasswordRetry(this), missingIsError = true)
    }
}
