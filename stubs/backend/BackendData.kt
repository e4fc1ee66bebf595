// Stand-in for the app's backend server (the service behind ApiRaw's base URL): the records it
// keeps in memory. Stations and outlets come from stations.json; everything else starts empty.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * One station as stations.json lists it. Every field has a default, so Gson builds it through the
 * no-argument constructor.
 */
class StationData(
    val id: Int = 0,
    @SerializedName("station_uid") val stationUid: String = "",
    @SerializedName("image_url") val imageUrl: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val street: String = "",
    val city: String = "",
    val name: String = "",
    @SerializedName("logo_url_list") val logoUrlList: String = "",
    @SerializedName("logo_url_details") val logoUrlDetails: String = "",
    @SerializedName("short_info") val shortInfo: String = "",
    @SerializedName("detailed_description") val detailedDescription: String = "",
    @SerializedName("start_charge_button") val startChargeButton: Int = 1,
    @SerializedName("start_reservation_button") val startReservationButton: Int = 1,
    @SerializedName("charge_method") val chargeMethod: String = "",
    val outlets: List<OutletData> = emptyList()
)

/**
 * One outlet. status: 0 free, 1 reserved/busy, 2 charging, 3 out of order. tariff is in cents:
 * per kWh for charge method "kwh", per minute for "time", per charge for "fixed". free_time and
 * free_time_window are seconds.
 */
class OutletData(
    val id: Int = 0,
    @SerializedName("outlet_uid") val outletUid: String = "",
    val type: Int = 1,
    val socket: Int = 0,
    var status: Int = 0,
    val power: String = "",
    @SerializedName("free_time") val freeTime: Int = 0,
    @SerializedName("free_time_window") val freeTimeWindow: Int = 0,
    @SerializedName("charge_method") val chargeMethod: String = "",
    val tariff: Int = 0,
    val currency: String = "EUR",
    val enabled: Int = 1,
    val identifier: String = "",
    val pricing: String = ""
) {
    /**
     * Power in kW read from text such as "22 kW".
     */
    val kilowatts: Double
        get() = power.replace(',', '.').takeWhile { it.isDigit() || it == '.' }.toDoubleOrNull() ?: 0.0
}

/**
 * Reads the stations file, e.g. File("stubs/backend/stations.json") from the project root.
 */
fun loadStations(file: File): List<StationData> =
    Gson().fromJson(file.readText(Charsets.UTF_8), object : TypeToken<List<StationData>>() {}.type)

class User(
    val id: Int,
    val email: String,
    val phone: String,
    var password: String,
    var balanceCents: Int,
    val createdAt: Long
) {
    val tokens = mutableSetOf<String>()
    /** The one card store, seen both in the Stripe format and in the older recurring format. */
    val cards = mutableListOf<Card>()
}

/**
 * A saved card. Only what the payment provider would tell the server is known: brand and last4.
 */
class Card(val id: String, val brand: String, val last4: String, var default: Boolean)

/**
 * A reservation or a charge. endTime is the scheduled end of a reservation, 0 for a running
 * charge, and the real end once finished.
 */
class Job(
    val id: Int,
    val isCharge: Boolean,
    val user: User,
    val station: StationData,
    val outlet: OutletData,
    val startTime: Long,
    var endTime: Long,
    val free: Int,
    val freeTimeMax: Int
) {
    var finished = 0
    var energyWh = 0
    var priceCents = 0
    /** Seconds counted so far (up to now while running, up to the end once finished). */
    var elapsed = 0L
}

/** A bank-link top-up started from the payment page. state: pending, paid, failed, cancelled. */
class BankTransfer(val id: String, val user: User, val bankId: String, val amountCents: Int) {
    var state = "pending"
}

/** A card payment session of the older card flow. */
class PaymentSession(val id: String, val user: User, val amountCents: Int) {
    var used = false
}

/** A station proposed by a user through "add stop"; kept for review, not listed. */
class NewStation(
    val id: Int,
    val userId: Int,
    val latitude: Double,
    val longitude: Double,
    val street: String,
    val city: String,
    val shortInfo: String?,
    val detailedDescription: String?,
    val image: String?
)
