/*
 * Profile body in which the names use snake_case keys while address and city keep their property
 * names.
 */
package lt.zalrovio.autopildyk.api.requests

import com.google.gson.annotations.SerializedName

class UpdateUserInfoRequest(
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String,
    val address: String,
    val city: String
)
