/*
 * One question of a questionnaire, filled from JSON by Gson and Parcelable so it can be passed
 * between components. Only id is non-null, and any other property may be missing. The computed
 * aliases below add no state, so they play no part in equals, hashCode or parcelling.
 */
package com.ixrevan.sns.core.form.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class QuestionnaireItem(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String?,
    @SerializedName("desc") val description: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("required") val required: Boolean?,
    @SerializedName("format") val format: String?,
    @SerializedName("placeholder") val placeholder: String?,
    @SerializedName("condition") val condition: String?,
    @SerializedName("options") val options: List<SelectOption>? = listOf(),
    ): Parcelable {
    // The field controllers read these parts under other names.
    val name: String get() = id
    val key: String get() = id
    val hint: String? get() = placeholder
    val isRequired: Boolean? get() = required
    /** Whether an empty answer is an error: the required flag. */
    val error: Boolean? get() = required

    /**
     * Uses the JSON name desc for description and prints options through SelectOption.toString,
     * which gives only titles.
     */
    override fun toString(): String {
        return "Item(id=$id, title=$title, desc=$description, type=$type, required=$required, format=$format, placeholder=$placeholder, condition=$condition, options=$options)"
    }
}
