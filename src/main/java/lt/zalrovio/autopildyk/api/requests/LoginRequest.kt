/*
 * Login body in which both email and phone may be null; the phone goes out as "mobile_phone".
 */
package lt.zalrovio.autopildyk.api.requests

import com.google.gson.annotations.SerializedName

class LoginRequest(
    val email: String?,
    @SerializedName("mobile_phone")
    val phoneNr: String?,
    val password: String
)
