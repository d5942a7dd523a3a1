package com.ixrevan.sns.core.service.analytics

/**
 * The steps that the SDK reports to [com.ixrevan.sns.core.SdkCore.analyticsListener].
 */
sealed class AnalyticsEvent {

    /** The status screen's continue button was pressed. */
    object ContinueClicked : AnalyticsEvent()

    /** The applicant data form was sent; only the field keys, never the values. */
    class ApplicantDataSubmit(val fieldKeys: List<String>) : AnalyticsEvent()
}
