/*
 * Carries a template's id, name, file URL, size and optional shape list, and passes it between
 * Android components as a Parcelable. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. deepCopy copies each shape through that shape's own deepCopy.
 */
package com.dorratro.network_module.dtos

import android.os.Parcel
import android.os.Parcelable

data class TemplateDTO(
    var id: Int,
    var name: String?,
    var file_url: String?,
    var width: Float,
    var height: Float,
    var shapes: ArrayList<ShapeDTO>?,
): Parcelable {

    fun deepCopy(): TemplateDTO {
        // A null shapes list comes back as an empty list, not null.
        val shapesCopy = ArrayList<ShapeDTO>()
        shapes?.forEach { shape ->
            shapesCopy.add(shape.deepCopy())
        }
        return TemplateDTO(id, name, file_url, width, height, shapesCopy)
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readFloat(),
        parcel.readFloat(),
        // A leading non-zero int marks a non-null shapes list, followed by its size
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            ArrayList<ShapeDTO>(size).apply {
                repeat(size) {
                    add(ShapeDTO.CREATOR.createFromParcel(parcel))
                }
            }
        } else {
            null
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(file_url)
        parcel.writeFloat(width)
        parcel.writeFloat(height)
        // Two shapes, for example, are written as 1, then 2, then each shape in turn.
        if (shapes != null) {
            parcel.writeInt(1)
            parcel.writeInt(shapes!!.size)
            for (shape in shapes!!) {
                shape.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR lets Android find it as the class's static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<TemplateDTO> {
        override fun createFromParcel(parcel: Parcel): TemplateDTO = TemplateDTO(parcel)
        override fun newArray(size: Int): Array<TemplateDTO?> = arrayOfNulls(size)
    }
}
