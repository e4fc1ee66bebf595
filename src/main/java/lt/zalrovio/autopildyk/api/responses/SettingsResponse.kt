/*
 * Binds the BasicResponse envelope's data to a single AppSettings object.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.AppSettings

class SettingsResponse : BasicResponse<AppSettings>()
