package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.responses.BasicResponse
import retrofit2.Response

/**
 * Email, phone and password are kept so RegistrationRetry can resend the same registration.
 */
internal class RegistrationResponseHandler(val api: Api, val onComplete: () -> Unit, val email: String, val phone: String, val password: String) : (Response<BasicResponse<Unit>>) -> Unit {
    override fun invoke(it: Response<BasicResponse<Unit>>) {
        // A reply without a body (an HTTP error status) is a failure, not a completion.
        api.isError(it.body(), RegistrationDone(this), RegistrationRetry(this), missingIsError = true)
    }
}
