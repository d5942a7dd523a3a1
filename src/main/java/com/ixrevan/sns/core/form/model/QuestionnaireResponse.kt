/*
 * Holds a questionnaire's identifiers, title, description and sections as Gson reads them from
 * JSON keys, and carries them through an Android Parcel. writeToParcel and
 * QuestionnaireResponseCreator must keep the same field order, because a Parcel carries values by
 * position only.
 */
package com.ixrevan.sns.core.form.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class QuestionnaireResponse(
    @SerializedName("_id")
    private val _id: String?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("clientId")
    private val clientId: String?,
    @SerializedName("modifiable")
    private val modifiable: String?,
    @SerializedName("createdAt")
    private val createdAt: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("sections")
    val sections: List<QuestionnaireSection>?,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(id)
        parcel.writeString(clientId)
        parcel.writeString(modifiable)
        parcel.writeString(createdAt)
        parcel.writeString(title)
        parcel.writeString(desc)
        // The list is written as a 0/1 presence flag, then the size, then each section. Two
        // sections give 1, 2 and both sections, and null writes only 0. An empty list writes 1, 0
        // and reads back as empty, not null.
        sections.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                for (s in it) {
                    s.writeToParcel(parcel, flags)
                }
            }
        }
    }

    /**
     * 0 states that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionnaireResponse> = QuestionnaireResponseCreator()
    }

    class QuestionnaireResponseCreator : Parcelable.Creator<QuestionnaireResponse> {
        override fun createFromParcel(parcel: Parcel): QuestionnaireResponse {
            // Arguments are evaluated left to right, so the seven strings and then the flag are
            // read in the order they were written. Each section is rebuilt by
            // QuestionnaireSection's CREATOR, which must consume exactly what its writeToParcel
            // wrote.
            return QuestionnaireResponse(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0)
                    null
                else
                    (0 until parcel.readInt()).map { QuestionnaireSection.CREATOR.createFromParcel(parcel) },
            )
        }

        override fun newArray(size: Int): Array<QuestionnaireResponse?> {
            return arrayOfNulls(size)
        }
    }
}
