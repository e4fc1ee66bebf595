package lt.zalrovio.autopildyk.api.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import lt.zalrovio.autopildyk.helpers.LocationManager

/**
 * Every parameter has a default, so Kotlin also emits the no-argument constructor StationDao_Impl
 * uses. The fifteen columns the DAO stores come first; status and outlets are kept only in memory
 * and in parcels, and outlets are stored separately by OutletDao.
 */
class Station(
        var id: Int = 0,
        @SerializedName("station_uid") var stationUid: String? = null,
        @SerializedName("image_url") var imageUrl: String? = null,
        var latitude: Double? = null,
        var longitude: Double? = null,
        var street: String? = null,
        var city: String? = null,
        var name: String? = null,
        @SerializedName("logo_url_list") var logoUrlList: String? = null,
        @SerializedName("logo_url_details") var logoUrlDetails: String? = null,
        @SerializedName("short_info") var shortInfo: String? = null,
        @SerializedName("detailed_description") var detailedDescription: String? = null,
        @SerializedName("start_charge_button") var startChargeButton: Int? = null,
        @SerializedName("start_reservation_button") var startReservationButton: Int? = null,
        @SerializedName("charge_method") var chargeMethod: String? = null,
        var status: String? = null,
        var outlets: List<Outlet>? = null
) : Parcelable {

    /**
     * Same rule as Charging and Reservation: "street, city", or whichever of the two is present.
     */
    val addressToShow: String
        get() = "${street ?: ""}${if (city != null) "${if (street?.isNotEmpty() == true) ", " else ""}$city" else ""}"

    /**
     * The list shows a station as available by its status text, and the filter uses the same rule.
     */
    val isAvailable: Boolean
        get() = status.equals("Available", true)

    /**
     * Kilometres from the last known location; null without coordinates.
     */
    val distance: Float?
        get() = latitude?.let { lat -> longitude?.let { LocationManager.getInstance().getDistance(lat, it) } }

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readValue(Double::class.java.classLoader) as Double?,
            source.readValue(Double::class.java.classLoader) as Double?,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString(),
            source.createTypedArrayList(Outlet.CREATOR)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(stationUid)
        writeString(imageUrl)
        writeValue(latitude)
        writeValue(longitude)
        writeString(street)
        writeString(city)
        writeString(name)
        writeString(logoUrlList)
        writeString(logoUrlDetails)
        writeString(shortInfo)
        writeString(detailedDescription)
        writeValue(startChargeButton)
        writeValue(startReservationButton)
        writeString(chargeMethod)
        writeString(status)
        writeTypedList(outlets)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Station> = object : Parcelable.Creator<Station> {
            override fun createFromParcel(source: Parcel): Station = Station(source)

            override fun newArray(size: Int): Array<Station?> = arrayOfNulls(size)
        }
    }
}
