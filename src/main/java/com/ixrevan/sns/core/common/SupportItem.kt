package com.ixrevan.sns.core.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri

/**
 * One entry of the support screen. [title] and [subtitle] are string keys; [icon] is an icon key
 * for [com.ixrevan.sns.core.SdkCore.iconResolver], used when there is no [iconDrawable]. An item
 * with [hiddenText] is not shown. A click runs [onClick], or else opens [value] as [type] says.
 */
data class SupportItem(
    val title: String,
    val subtitle: String,
    val icon: String? = null,
    val iconDrawable: Drawable? = null,
    val hiddenText: String? = null,
    val type: Type = Type.URL,
    val value: String = "",
    val onClick: ((Context, SupportItem) -> Boolean)? = null
) {
    enum class Type { EMAIL, URL, PHONE }
}

/**
 * Handles a click on a support item. False when nothing on the device can open it.
 */
internal fun handleSupportItem(item: SupportItem, context: Context): Boolean {
    item.onClick?.let { return it(context, item) }
    val intent = when (item.type) {
        SupportItem.Type.EMAIL -> Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${item.value}"))
        SupportItem.Type.URL -> Intent(Intent.ACTION_VIEW, Uri.parse(item.value))
        SupportItem.Type.PHONE -> Intent(Intent.ACTION_DIAL, Uri.parse("tel:${item.value}"))
    }
    return try {
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
