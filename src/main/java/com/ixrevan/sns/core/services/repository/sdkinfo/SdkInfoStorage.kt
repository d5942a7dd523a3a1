/*
 * Provides the SDK version constant and stores the applicant id in SharedPreferences;
 * setApplicantId must run before getApplicantId, which otherwise throws
 * ApplicantNotFoundException.
 */
package com.ixrevan.sns.core.services.repository.sdkinfo

import android.content.SharedPreferences
import com.ixrevan.sns.core.data.model.ApplicantNotFoundException
import com.ixrevan.sns.core.data.source.info.SdkInfoProvider

/**
 * Keeps the current applicant id in the SDK's preferences.
 */
internal class SdkInfoStorage(private val prefs: SharedPreferences) : SdkInfoProvider {

    override fun getSdkVersion() = SDK_VERSION

    override fun getApplicantId(): String =
        prefs.getString(KEY_APPLICANT_ID, null) ?: throw ApplicantNotFoundException("No applicant id: the config is not loaded")

    override fun setApplicantId(applicantId: String) {
        // apply writes to disk asynchronously, but a following read in this process already sees
        // the new id.
        prefs.edit().putString(KEY_APPLICANT_ID, applicantId).apply()
    }

    private companion object {
        /** The module's version (pom.xml). */
        const val SDK_VERSION = "1.0.0"
        const val KEY_APPLICANT_ID = "applicant_id"
    }
}
