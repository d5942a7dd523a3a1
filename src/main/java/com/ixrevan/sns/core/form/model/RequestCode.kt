/*
 * Holds a target type, an identifier type and an identifier for Gson serialization and Parcel
 * transport, all three as non-null strings.
 */
package com.ixrevan.sns.core.form.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RequestCode(
    @SerializedName("targetType")
    private val targetType: String,
    @SerializedName("identifierType")
    private val identifierType: String,
    @SerializedName("identifier")
    private val identifier: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(targetType)
        parcel.writeString(identifierType)
        parcel.writeString(identifier)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestCode> = RequestCodeCreator()
    }

    class RequestCodeCreator : Parcelable.Creator<RequestCode> {
        override fun createFromParcel(parcel: Parcel): RequestCode {
            // The !! reads turn a null string into a NullPointerException. writeToParcel only
            // writes the non-null properties, so a matching round trip yields three strings.
            return RequestCode(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<RequestCode?> {
            return arrayOfNulls(size)
        }
    }
}
