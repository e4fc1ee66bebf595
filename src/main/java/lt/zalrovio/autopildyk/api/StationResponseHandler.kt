package lt.zalrovio.autopildyk.api

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * A stateless object, so this single instance can serve every call.
 */
internal object StationResponseHandler : (Response<ResponseBody>) -> Unit {
    override fun invoke(it: Response<ResponseBody>) {
        // The body is read but not used
        val body = it.body()
    }
}
