/*
 * Describes one outlet of a station as a Gson-mapped model, with snake_case JSON keys bound
 * through SerializedName, and lets it travel between Android components as a Parcelable. A Parcel
 * carries no names, so writeToParcel and the Parcel constructor must keep the same field order.
 * CREATOR is what Android calls to rebuild an instance from that stream.
 */
package lt.zalrovio.autopildyk.api.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; type defaults
 * to 1, while the other Ints default to 0.
 */
class Outlet(
        var id: Int = 0,
        @SerializedName("outlet_uid") var outletUid: String = "",
        @SerializedName("station_uid") var stationUid: String = "",
        @SerializedName("station_id") var stationId: Int = 0,
        var type: Int = 1,
        var socket: Int = 0,
        var status: Int = 0,
        var power: String = "",
        @SerializedName("free_time") var freeTime: Int = 0,
        @SerializedName("free_time_window") var freeTimeWindow: Int = 0,
        @SerializedName("charge_method") var chargeMethod: String = "",
        var tariff: Int = 0,
        var currency: String = "",
        var enabled: Int = 0,
        var identifier: String = "",
        var pricing: String = ""
) : Parcelable {

    /**
     * Reads the sixteen values in writeToParcel's order; a null string from the parcel becomes "",
     * so the non-null properties stay non-null.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString() ?: "",
            source.readString() ?: "",
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString() ?: "",
            source.readInt(),
            source.readInt(),
            source.readString() ?: "",
            source.readInt(),
            source.readString() ?: "",
            source.readInt(),
            source.readString() ?: "",
            source.readString() ?: ""
    )

    override fun toString(): String {
        return "Outlet(id=$id, outletUid='$outletUid', stationUid='$stationUid', stationId=$stationId, type=$type, socket=$socket, status=$status, power='$power', freeTime=$freeTime, freeTimeWindow=$freeTimeWindow, chargeMethod='$chargeMethod', tariff=$tariff, currency='$currency', enabled=$enabled, identifier='$identifier', pricing='$pricing')"
    }

    override fun describeContents() = 0

    /**
     * Writing an Int where the reader expects a String, or reordering these lines, shifts every
     * later field when it is read back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(outletUid)
        writeString(stationUid)
        writeInt(stationId)
        writeInt(type)
        writeInt(socket)
        writeInt(status)
        writeString(power)
        writeInt(freeTime)
        writeInt(freeTimeWindow)
        writeString(chargeMethod)
        writeInt(tariff)
        writeString(currency)
        writeInt(enabled)
        writeString(identifier)
        writeString(pricing)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Outlet> = object : Parcelable.Creator<Outlet> {
            override fun createFromParcel(source: Parcel): Outlet = Outlet(source)
            override fun newArray(size: Int): Array<Outlet?> = arrayOfNulls(size)
        }
    }
}
