/*
 * A select field's choice; its value and title may both be null.
 */
package com.ixrevan.sns.core.form.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class SelectOption(
    @SerializedName("value") val value: String?,
    @SerializedName("title") val title: String?): Parcelable {
        /**
         * Prints only the title, or empty text when it is null.
         */
        override fun toString(): String {
            return title ?: ""
        }
    }
