/*
 * Integer point parcelled as two ints, x then y. ShapeDTO reads and writes its points through
 * these same methods.
 */
package com.dorratro.network_module.dtos

import android.os.Parcel
import android.os.Parcelable

data class PointDTO(
    var x: Int,
    var y: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(x)
        dest.writeInt(y)
    }

    companion object CREATOR : Parcelable.Creator<PointDTO> {
        override fun createFromParcel(parcel: Parcel): PointDTO {
            // Arguments evaluate left to right, so the first int read becomes x and the second
            // becomes y.
            return PointDTO(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<PointDTO?> {
            return arrayOfNulls(size)
        }
    }
}
