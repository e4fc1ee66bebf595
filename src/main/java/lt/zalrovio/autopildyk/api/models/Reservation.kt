/*
 * Models a reservation or charging session that Gson decodes and that is passed between Android
 * components as a Parcelable. Unlike Outlet, most properties are nullable and stay null through a
 * parcel round trip. addressToShow builds a display address from street and city.
 */
package lt.zalrovio.autopildyk.api.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Only four parameters have defaults, so every caller must pass the rest; startTime is a Long
 * while endTime is a Double.
 */
class Reservation(var id: Int?,
                  @SerializedName("job_uid") var jobUid: String?,
                  @SerializedName("outlet_id") var outletId: Int?,
                  @SerializedName("outlet_uid") var outletUid: String? = "",
                  @SerializedName("station_uid") var stationUid: String? = "",
                  @SerializedName("station_id") var stationId: Int = 0,
                  @SerializedName("user_id") var userId: Int = 0,
                  @SerializedName("reservationorcharge") var reservationCharge: String?,
                  @SerializedName("reservation_type") var reservationType: String?,
                  @SerializedName("start_time") var startTime: Long,
                  @SerializedName("end_time") var endTime: Double,
                  @SerializedName("free_time_used") var freeTimeUsed: String?,
                  var energy: Int,
                  @SerializedName("total_price") var totalPrice: Double,
                  var finished: Int,
                  var currency: String?,
                  var free: Int,
                  var street: String?,
                  var city: String?,
                  var pricing: String?) : Parcelable {

    /**
     * Reads fields in writeToParcel's order; id and outletId use readValue so a written null comes
     * back as null, and strings are kept null rather than replaced with "".
     */
    constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readLong(),
            source.readDouble(),
            source.readString(),
            source.readInt(),
            source.readDouble(),
            source.readInt(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    /**
     * Joins the parts: street "A" and city "B" give "A, B", no street with city "B" gives "B", and
     * no city gives the street or "".
     */
    val addressToShow: String get() {
        val address = street ?: ""
        city?.let {
            // The separator is only needed when there is a street before the city
            return address + (if (address.isNotEmpty()) ", " else "") + it
        }
        // Reached only when city is null.
        return address
    }

    override fun describeContents() = 0

    /**
     * writeValue tags each value with its type, which lets the nullable Ints round-trip; the
     * primitive writes must stay in step with the reads, Long and Double included.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(id)
        writeString(jobUid)
        writeValue(outletId)
        writeString(outletUid)
        writeString(stationUid)
        writeInt(stationId)
        writeInt(userId)
        writeString(reservationCharge)
        writeString(reservationType)
        writeLong(startTime)
        writeDouble(endTime)
        writeString(freeTimeUsed)
        writeInt(energy)
        writeDouble(totalPrice)
        writeInt(finished)
        writeString(currency)
        writeInt(free)
        writeString(street)
        writeString(city)
        writeString(pricing)
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, where Android's parcel code finds it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Reservation> = object : Parcelable.Creator<Reservation> {
            override fun createFromParcel(source: Parcel): Reservation = Reservation(source)

            override fun newArray(size: Int): Array<Reservation?> = arrayOfNulls(size)
        }
    }
}
