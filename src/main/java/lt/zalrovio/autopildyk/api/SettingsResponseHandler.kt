/*
 * Handles a settings reply by passing its body to api.isError, with SettingsSaver storing and
 * forwarding the result and SettingsRetry requesting it again.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.AppSettings
import lt.zalrovio.autopildyk.api.responses.SettingsResponse
import retrofit2.Response

internal class SettingsResponseHandler(val api: Api, val onResponse: (AppSettings?) -> Unit) : (Response<SettingsResponse>) -> Unit {
    override fun invoke(it: Response<SettingsResponse>) {
        api.isError(it.body(), SettingsSaver(this), SettingsRetry(this))
    }
}
