/*
 * Lets a balance and currency, either of which may be null, travel through an Android Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package lt.zalrovio.autopildyk.api.models

import android.os.Parcel
import android.os.Parcelable

class Balance(
    val balance: Int?,
    val currency: String?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue, unlike writeInt, can carry a null balance.
        dest.writeValue(balance)
        dest.writeString(currency)
    }

    /**
     * Reads in write order, so balance comes first and currency second.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString()
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Balance> = object : Parcelable.Creator<Balance> {
            override fun createFromParcel(source: Parcel): Balance = Balance(source)
            override fun newArray(size: Int): Array<Balance?> = arrayOfNulls(size)
        }
    }
}
