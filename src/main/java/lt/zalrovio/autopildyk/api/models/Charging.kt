/*
 * Holds one charging or reservation record as parsed by Gson, whose @SerializedName keys map the
 * snake_case JSON fields, and lets Android pass it between components as a Parcelable. The Parcel
 * constructor, reached through CREATOR, must read values in exactly the order and types that
 * writeToParcel writes them. Adding, removing or reordering a field in one without the other
 * shifts every later value. addressToShow builds a display string from street and city.
 */
package lt.zalrovio.autopildyk.api.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Charging (
        var id: Int?,
        @SerializedName("job_uid")
        var jobUid: String?,
        @SerializedName("outlet_id")
        var outletId: Int,
        @SerializedName("outlet_uid")
        var outletUid: String? = "",
        @SerializedName("station_uid")
        var stationUid: String? = "",
        @SerializedName("station_id")
        var stationId: Int = 0,
        @SerializedName("user_id")
        var userId: Int = 0,
        @SerializedName("reservationorcharge")
        var reservationCharge: String?,
        @SerializedName("reservation_type")
        var reservationType: String?,
        @SerializedName("start_time")
        var startTime: Long,
        @SerializedName("end_time")
        var endTime: Long,

        @SerializedName("free_time_used")
        var freeTimeUsed: Int? = 0,
        @SerializedName("free_time_left")
        var freeTimeLeft: Int? = 0,
        @SerializedName("free_time_max")
        var freeTimeMax: Int? = 0,
        var identifier: String?,

        var energy: Int,
        @SerializedName("total_price")
        var totalPrice: Double,
        var finished: Int,
        var currency: String?,
        var free: Int,
        @SerializedName("image_url")
        var imageUrl: String?,
        var street: String?,
        var city: String?,
        var power: String?,
        var type: String?,
        var pricing: String?,
        @SerializedName("outlet_charge_method")
        var outletChargeMethod: String?,
        @SerializedName("tariff")
        var tariff: Int?
) : Parcelable {
    // Adds a comma only when street is non-empty and city is present. Street "A" and city "B" give
    // "A, B". An empty or null street with city "B" gives "B". Street "A" with a null city gives
    // "A", and both null give an empty string.
    val addressToShow: String get() {
        return "${street ?: ""}${if (city != null) "${if (street?.isNotEmpty() == true) ", " else ""}$city" else ""}"
    }

    // Reads fields in writeToParcel's order. id uses readValue, so a null id comes back as null.
    // The nullable free-time fields and tariff are read as plain ints, so a null written as 0
    // returns as 0. A null string is read back as null, so outletUid and stationUid can be null
    // after a round trip despite their empty-string defaults.
    constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as Int?,
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue stores a type marker with the value, which is what lets the constructor
        // restore a null id.
        parcel.writeValue(id)
        parcel.writeString(jobUid)
        parcel.writeInt(outletId)
        parcel.writeString(outletUid)
        parcel.writeString(stationUid)
        parcel.writeInt(stationId)
        parcel.writeInt(userId)
        parcel.writeString(reservationCharge)
        parcel.writeString(reservationType)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        // Always written so the parcel layout matches the reading constructor
        parcel.writeInt(freeTimeUsed ?: 0)
        parcel.writeInt(freeTimeLeft ?: 0)
        parcel.writeInt(freeTimeMax ?: 0)
        parcel.writeString(identifier)
        parcel.writeInt(energy)
        parcel.writeDouble(totalPrice)
        parcel.writeInt(finished)
        parcel.writeString(currency)
        parcel.writeInt(free)
        parcel.writeString(imageUrl)
        parcel.writeString(street)
        parcel.writeString(city)
        parcel.writeString(power)
        parcel.writeString(type)
        parcel.writeString(pricing)
        parcel.writeString(outletChargeMethod)
        // Always written, as the reading constructor always reads it; a null tariff is read back
        // as 0.
        parcel.writeInt(tariff ?: 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Charging> = object : Parcelable.Creator<Charging> {
            override fun createFromParcel(parcel: Parcel): Charging {
                return Charging(parcel)
            }

            override fun newArray(size: Int): Array<Charging?> {
                return arrayOfNulls(size)
            }
        }
    }
}
