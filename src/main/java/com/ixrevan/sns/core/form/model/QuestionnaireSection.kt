/*
 * A section that is parcelled by hand. writeToParcel and QuestionnaireSectionCreator must handle
 * the fields in the same order: four strings, then the item list. Any field added to one must be
 * added at the same place in the other.
 */
package com.ixrevan.sns.core.form.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

/**
 * One section of a questionnaire definition: its items are the questions shown together.
 */
data class QuestionnaireSection(
    @SerializedName("id")
    val id: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("condition")
    val condition: String?,
    @SerializedName("items")
    val items: List<QuestionnaireItem>?,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeString(condition)
        // A null list is written as a count of -1, which createTypedArrayList reads back as null,
        // so a null items list stays distinct from an empty one.
        parcel.writeTypedList(items)
    }

    /**
     * The section holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * CREATOR must be a static field, because Android looks it up by reflection when it
         * unparcels a section.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionnaireSection> = QuestionnaireSectionCreator()
    }

    class QuestionnaireSectionCreator : Parcelable.Creator<QuestionnaireSection> {
        override fun createFromParcel(parcel: Parcel): QuestionnaireSection {
            // The reads follow the order of writeToParcel, and items use QuestionnaireItem's own
            // creator.
            return QuestionnaireSection(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createTypedArrayList(parcelableCreator<QuestionnaireItem>()),
            )
        }

        override fun newArray(size: Int): Array<QuestionnaireSection?> {
            return arrayOfNulls(size)
        }
    }
}
