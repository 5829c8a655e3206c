/*
 * Shape with a stroke width, a list of points and a type string. It is parcelled as width, point
 * count, each point's fields, and then type.
 */
package com.dorratro.network_module.dtos

import android.os.Parcel
import android.os.Parcelable

data class ShapeDTO(
    var width: Float,
    var point_list: ArrayList<PointDTO>,
    var type: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builds new PointDTO objects, so changing points in the copy leaves this shape's points
     * untouched, and the reverse.
     */
    fun deepCopy(): ShapeDTO{
        val re = ShapeDTO(width = this.width , point_list = ArrayList(),type = this.type)
        for (i in this.point_list){
            val tem = PointDTO(x = i.x , y = i.y)
            re.point_list.add(tem)
        }
        return re
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(width)
        // The count prefix tells createFromParcel how many points to read. For example, three
        // points are written as 3 followed by six ints.
        dest.writeInt(point_list.size)
        point_list.forEach {
            it.writeToParcel(dest, 0)
        }
        dest.writeString(type)
    }

    companion object CREATOR : Parcelable.Creator<ShapeDTO> {
        override fun createFromParcel(parcel: Parcel): ShapeDTO {
            val width = parcel.readFloat()
            val size = parcel.readInt()
            val point_list = ArrayList<PointDTO>(size).apply{
                for(i in 0 until size)
                    add(PointDTO.createFromParcel(parcel))
            }
            // type is read last because it was written after all the points.
            return ShapeDTO(width, point_list, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ShapeDTO?> {
            return arrayOfNulls(size)
        }
    }
}
