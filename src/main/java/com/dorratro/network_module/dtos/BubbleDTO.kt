/*
 * Holds an id, name, description and file URL, and is made Parcelable by writing and reading these
 * four fields in one fixed order.
 */
package com.dorratro.network_module.dtos

import android.os.Parcel
import android.os.Parcelable

data class BubbleDTO(
    var id: Int,
    var name: String,
    var description: String,
    var file_url: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in createFromParcel exactly, or fields would
     * swap or shift.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(file_url)
    }

    companion object CREATOR : Parcelable.Creator<BubbleDTO> {
        override fun createFromParcel(parcel: Parcel): BubbleDTO {
            // Kotlin evaluates arguments left to right, so the reads line up with the constructor
            // parameters.
            return BubbleDTO(parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BubbleDTO?> {
            return arrayOfNulls(size)
        }
    }
}
