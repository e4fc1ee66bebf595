/*
 * Holds app settings mapped from JSON keys through Gson SerializedName, with every field nullable
 * and defaulting to null. The companion keeps one shared, replaceable instance, and
 * reservationFreeLimit derives a reservation limit from it.
 */
package lt.zalrovio.autopildyk.api.models

import com.google.gson.annotations.SerializedName

class AppSettings(
    @SerializedName("app_version_ios")
    val appVersionIos: String? = null,
    @SerializedName("reservations_enabled")
    val reservationEnabled: Boolean? = null,
    @SerializedName("reservation_time")
    val reservationTime: Int? = null,
    @SerializedName("charging_enabled")
    val chargingEnabled: Boolean? = null,
    @SerializedName("free_time_mode3")
    val freeTimeMode3: Int? = null,
    @SerializedName("free_time_window")
    val freeTimeWindow: Int? = null,
    @SerializedName("charging_threshold")
    val chargingThreshold: Int? = null,
    @SerializedName("charging_method")
    val chargingMethod: Boolean? = null,
    @SerializedName("overage_only")
    val overageOnly: Boolean? = null,
    @SerializedName("total_time")
    val totalTime: Boolean? = null,
    @SerializedName("reservation_limit")
    val reservationLimit: Int? = null,
    val tariff: Double? = null,
    val currency: String? = null,
    @SerializedName("station_info_text")
    val stationInfoText: String? = null,
    @SerializedName("registration_privacy_text")
    val registrationInfoText: String? = null,
    @SerializedName("how_start_charge_text")
    val howStartInfoText: String? = null
) {

    /**
     * Shared state: any code may reassign instance, and later reads of reservationFreeLimit see
     * the new value.
     */
    companion object {
        /**
         * Starts as an all-null AppSettings, not null, so early reads fall through to defaults.
         */
        var instance: AppSettings? = AppSettings()

        // Falls back to 600 when no reservation time is configured
        val reservationFreeLimit: Int get() {
            // Example: reservationTime 900 gives 900, while a null instance or a null
            // reservationTime gives 10 * 60.
            return instance?.reservationTime ?: 10 * 60
        }
    }
}
