package com.ixrevan.sns.core.data.model

import com.google.gson.annotations.SerializedName

/** The answer of a review, of the applicant or of one document. */
internal enum class ReviewAnswerType(val value: String) {
    @SerializedName("GREEN") Green("GREEN"),
    @SerializedName("RED") Red("RED"),
    @SerializedName("YELLOW") Yellow("YELLOW"),
}

/** Whether a red answer lets the applicant try again. */
internal enum class ReviewRejectType {
    @SerializedName("FINAL") Final,
    @SerializedName("RETRY") Retry,
}

/** Where the applicant's review stands. */
internal enum class ReviewStatusType {
    @SerializedName("init") Init,
    @SerializedName("pending") Pending,
    @SerializedName("queued") Queued,
    @SerializedName("completed") Completed,
    @SerializedName("onHold") OnHold,
}
