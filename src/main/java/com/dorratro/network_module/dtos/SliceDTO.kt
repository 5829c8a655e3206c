/*
 * Slice record with an id, name, description, file URL and a nested ShapeDTO. The shape's fields
 * are parcelled inline after the four scalar fields.
 */
package com.dorratro.network_module.dtos

import android.os.Parcel
import android.os.Parcelable

data class SliceDTO(
    var id: Int,
    var name: String,
    var description: String,
    var file_url: String,
    var shape: ShapeDTO
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(file_url)
        // The shape writes its fields straight into this parcel rather than as a nested
        // Parcelable, so reading must resume with ShapeDTO.createFromParcel at this exact
        // position.
        shape.writeToParcel(dest, 0)
    }

    companion object CREATOR : Parcelable.Creator<SliceDTO> {
        override fun createFromParcel(parcel: Parcel): SliceDTO {
            // Arguments evaluate in order, so the reads follow the write sequence above.
            return SliceDTO(parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, ShapeDTO.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<SliceDTO?> {
            return arrayOfNulls(size)
        }
    }
}
