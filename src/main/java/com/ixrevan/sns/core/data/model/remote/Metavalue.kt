package com.ixrevan.sns.core.data.model.remote

/**
 * One custom field of the applicant's profile.
 */
internal data class Metavalue(val key: String, val value: String?)
