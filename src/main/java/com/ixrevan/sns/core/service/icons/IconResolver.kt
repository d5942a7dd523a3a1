package com.ixrevan.sns.core.service.icons

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import java.util.Locale

/**
 * Gives the drawable for an icon key: one of [IconType]'s keys, or a document type's key. The
 * default finds the bundled `sns_ic_<key>` or `sns_ic_iddoc_<type>` drawable; a host subclasses it
 * to use its own art.
 */
open class IconResolver {

    enum class IconType(val key: String) {
        MORE("more"), SUCCESS("success"), FAILURE("failure"), IMAGE("image"), DELETE("delete"), ATTACHMENT("attachment")
    }

    /** Null when no drawable has the key's name. */
    open fun resolve(context: Context, key: String): Drawable? {
        val name = if (IconType.values().any { it.key == key }) "sns_ic_$key" else "sns_ic_iddoc_${key.lowercase(Locale.ROOT)}"
        // Looked up by name, because document types are open-ended keys from the server.
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        return if (id == 0) null else AppCompatResources.getDrawable(context, id)
    }
}
