/*
 * A questionnaire read by Gson that travels as a Parcelable; @RawValue lets Parcelize accept the
 * untyped values of its sections map.
 */
package com.ixrevan.sns.core.form.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Parcelize
data class Questionnaire(
    @SerializedName("id") val id: String?,
    @SerializedName("sections") var sections: MutableMap<String, @RawValue Any >?) : Parcelable
