/*
 * Registration body in which every field is required; the phone is keyed "mobile_number", unlike
 * login's "mobile_phone".
 */
package lt.zalrovio.autopildyk.api.requests

import com.google.gson.annotations.SerializedName

class RegisterRequest(
    val email: String,
    @SerializedName("mobile_number")
    val phoneNr: String,
    val password: String
)
