/*
 * Stores the received settings in AppSettings.instance, null included, before passing them on, so
 * the callback already sees the updated value.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.AppSettings

internal class SettingsSaver(val parent: SettingsResponseHandler) : (AppSettings?) -> Unit {
    override fun invoke(settings: AppSettings?) {
        AppSettings.instance = settings
        parent.onResponse(settings)
    }
}
