package com.ixrevan.sns.core

import android.content.Context
import android.view.View
import androidx.core.content.pm.PackageInfoCompat
import com.ixrevan.sns.core.common.SupportItem
import com.ixrevan.sns.core.service.analytics.AnalyticsEvent
import com.ixrevan.sns.core.service.icons.IconResolver
import com.ixrevan.sns.core.ui.country.CountrySelector

/**
 * SDK-wide settings and hooks, set by the host app before it starts the SDK.
 */
object SdkCore {

    /** Told of every error that a use case maps to an SDK state. */
    var errorHandler: ErrorHandler? = null

    /** Turns on HTTP body logging and debug logs. */
    var isDebug: Boolean = false

    /** Gives the drawable for an icon key; the host may replace it to use its own art. */
    var iconResolver: IconResolver = IconResolver()

    /** Shows the country list for country and phone fields. */
    var countrySelector: CountrySelector = CountrySelector()

    /** Post-processes views that the SDK creates at run time (support items, documents, attachments). */
    var viewCustomizer: ViewCustomizer? = null

    /** Told of the user's steps through the flow. */
    var analyticsListener: AnalyticsListener? = null

    /** Decides whether the flow goes on after a liveness action has its answer. */
    var actionResultHandler: ActionResultHandler? = null

    /** The entries of the support screen. */
    var supportItems: List<SupportItem>? = null

    /** The host app's identity, sent with the liveness session; set by [init]. */
    var packageName: String = ""
        private set
    var versionName: String? = null
        private set
    var versionCode: Long = 0
        private set

    /** Reads the host app's package name and version. */
    fun init(context: Context) {
        packageName = context.packageName
        val info = context.packageManager.getPackageInfo(packageName, 0)
        versionName = info.versionName
        versionCode = PackageInfoCompat.getLongVersionCode(info)
    }

    fun interface ErrorHandler {
        fun onError(e: Exception)
    }

    fun interface ViewCustomizer {
        fun customize(view: View)
    }

    fun interface AnalyticsListener {
        fun onEvent(event: AnalyticsEvent)
    }

    fun interface ActionResultHandler {
        fun onActionResult(actionId: String, actionType: String, answer: String?, allowContinuing: Boolean): SNSActionResult?
    }
}

/**
 * What the host answers to a finished liveness action: go on, or end the flow.
 */
enum class SNSActionResult {
    Continue, Cancel
}
