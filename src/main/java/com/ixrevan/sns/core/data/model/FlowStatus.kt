package com.ixrevan.sns.core.data.model

/**
 * Where the applicant's flow stands, as the status screen shows it: nothing submitted, some
 * documents submitted, under review, reviewed, or a screen the config says to skip.
 */
internal enum class FlowStatus {
    None, Submitting, Reviewing, Reviewed, Skip
}
