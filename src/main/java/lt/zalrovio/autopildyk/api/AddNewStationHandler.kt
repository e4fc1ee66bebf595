package lt.zalrovio.autopildyk.api

import java.io.File

import lt.zalrovio.autopildyk.api.responses.NewStationResponse
import retrofit2.Response

internal class AddNewStationHandler(
    val api: Api,
    val onResponse: (Boolean) -> Unit,
    val image: File?,
    val latitude: Double,
    val longitude: Double,
    val street: String,
    val city: String,
    val shortInfo: String
): (Response<NewStationResponse>?) -> Unit {

    override fun invoke(response: Response<NewStationResponse>?) {
        // No reply, or one without a body (an HTTP error status), reports false. Success reports
        // true, the failure callback reports false, and retry resends the stored image and fields.
        if (response?.body() == null) AddNewStationFailure(this)()
        else api.isError(response?.body(), AddNewStationSuccess(this), AddNewStationRetry(this), AddNewStationFailure(this))
    }

}
