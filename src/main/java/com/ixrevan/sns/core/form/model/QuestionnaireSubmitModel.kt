/*
 * Wraps an optional id and a list of questionnaires for Gson serialization and for passing through
 * an Android Parcel, written and read back in the same order.
 */
package com.ixrevan.sns.core.form.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

/**
 * The defaults give an object with no id and an empty, non-null questionnaire list.
 */
data class QuestionnaireSubmitModel(
    @SerializedName("id")
    private val id: String? = null,
    @SerializedName("questionnaires")
    val questionnaires: List<Questionnaire>? = ArrayList(),
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // This uses the same layout as the response: a 0/1 flag for a null list, then the size,
        // then each questionnaire written by its own writeToParcel.
        questionnaires.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                for (q in it) {
                    q.writeToParcel(parcel, flags)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionnaireSubmitModel> = QuestionnaireSubmitModelCreator()
    }

    class QuestionnaireSubmitModelCreator : Parcelable.Creator<QuestionnaireSubmitModel> {
        override fun createFromParcel(parcel: Parcel): QuestionnaireSubmitModel {
            return QuestionnaireSubmitModel(
                parcel.readString(),
                parcel.readInt().let {
                    if (it == 0) {
                        null
                    } else
                        (0 until parcel.readInt()).map {
                            // Each questionnaire is rebuilt by the CREATOR that parcelableCreator
                            // finds for Questionnaire, matching the writes above.
                            parcelableCreator<Questionnaire>().createFromParcel(parcel)
                        }
                },
            )
        }

        override fun newArray(size: Int): Array<QuestionnaireSubmitModel?> {
            return arrayOfNulls(size)
        }
    }
}
