/*
 * Gson-mapped envelope holding a payload, an error code and error_message text.
 */
package lt.zalrovio.autopildyk.api.responses

import com.google.gson.annotations.SerializedName

open class BasicResponse<T> {
    val data: T? = null
    val error: Int = 0

    @SerializedName("error_message")
    val errorMessage: String? = null
}
