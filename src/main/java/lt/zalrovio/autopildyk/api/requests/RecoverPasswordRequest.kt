/*
 * Recovery body in which email or phone may be null; the phone goes out as "mobile_phone".
 */
package lt.zalrovio.autopildyk.api.requests

import com.google.gson.annotations.SerializedName

class RecoverPasswordRequest(
    val email: String?,
    @SerializedName("mobile_phone")
    val phoneNr: String?
)
