/*
 * Stand-in for the custom-tabs helper library that BaseSupportFragment calls (Maven serves no
 * build of it here): only the members the module calls, on androidx.browser's Custom Tabs. A link
 * opens in a browser that supports Custom Tabs, else through the fallback.
 */
package saschpe.android.customtabs

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent

object CustomTabsHelper {

    /** Opens a link where no Custom Tabs browser is installed. */
    fun interface CustomTabFallback {
        fun openUri(context: Context, uri: Uri)
    }

    // The extra by which the Custom Tabs protocol asks the browser to bind to a service of ours.
    private const val EXTRA_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE"

    /** Asks the browser to keep the app's process alive (bound to [KeepAliveService]) while the tab is open. */
    fun addKeepAliveExtra(context: Context, intent: Intent) {
        intent.putExtra(EXTRA_KEEP_ALIVE, Intent().setClassName(context.packageName, KeepAliveService::class.java.name))
    }

    /** Opens [uri] in a Custom Tab of a browser that supports them, else through [fallback]. */
    fun openCustomTab(context: Context, customTabsIntent: CustomTabsIntent, uri: Uri, fallback: CustomTabFallback?) {
        val browser = CustomTabsClient.getPackageName(context, null)
        if (browser == null) {
            fallback?.openUri(context, uri)
            return
        }
        customTabsIntent.intent.setPackage(browser)
        customTabsIntent.launchUrl(context, uri)
    }
}

/** The service a Custom Tabs browser binds to while it shows our tab; binding is all it is for. */
class KeepAliveService : Service() {
    override fun onBind(intent: Intent?): IBinder = Binder()
}
