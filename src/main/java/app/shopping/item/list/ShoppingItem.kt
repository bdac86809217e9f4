/*
 * Carries one item between the editor, the list and the database. Android rebuilds it from a
 * Parcel by reading the fields in exactly the order writeToParcel wrote them, so the two lists
 * must change together.
 */
package app.shopping.item.list

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * One row of the shopping list. An id of 0 marks an item that has not been stored yet.
 */
data class ShoppingItem(
    val id: Int,
    val name: String,
    val unit: String,
    val amount: Double,
    val price: Double,
    val quantity: Double,
    val total: Double,
    val pricePerUnit: Double,
    val description: String,
    val createdAt: Date?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(unit)
        parcel.writeDouble(amount)
        parcel.writeDouble(price)
        parcel.writeDouble(quantity)
        parcel.writeDouble(total)
        parcel.writeDouble(pricePerUnit)
        parcel.writeString(description)
        // writeValue records a type tag, so a null date comes back as null and 1_700_000_000_000
        // comes back as an equal Date.
        parcel.writeValue(createdAt?.time)
    }

    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field through which
     * Android's Parcel code finds this factory.
     */
    companion object CREATOR : Parcelable.Creator<ShoppingItem> {
        /**
         * The non-null assertions hold because writeToParcel wrote the name, unit and description
         * from non-null String properties.
         */
        override fun createFromParcel(parcel: Parcel) = ShoppingItem(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString()!!,
            (parcel.readValue(Long::class.java.classLoader) as Long?)?.let { Date(it) }
        )

        override fun newArray(size: Int) = arrayOfNulls<ShoppingItem>(size)
    }
}
