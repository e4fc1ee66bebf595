package lt.zalrovio.autopildyk.api.requests

import com.google.gson.annotations.SerializedName

/**
 * Both passwords are sent in plain text under snake_case keys.
 */
class ChangePasswordRequest(
    @SerializedName("old_password")
    val oldPassword: String,
    @SerializedName("new_password")
    val newPassword: String
)
