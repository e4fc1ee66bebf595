/*
 * Retry action that fetches the settings again with the original callback.
 */
package lt.zalrovio.autopildyk.api

internal class SettingsRetry(val parent: SettingsResponseHandler) : () -> Unit {
    override fun invoke() = parent.api.getSettings(parent.onResponse)
}
