/*
 * Stand-in for the custom-tabs helper library's fallback (see CustomTabsHelper.kt): opens the link
 * in whatever app on the device views it.
 */
package saschpe.android.customtabs

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

class WebViewFallback : CustomTabsHelper.CustomTabFallback {

    override fun openUri(context: Context, uri: Uri) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // Nothing on the device views links; the tap does nothing.
        }
    }
}
