/*
 * Horizontal row that inflates its children into itself and hides each part with no content. The
 * setters route through the two show overloads, chosen by view type, so text and icons follow one
 * rule: set the content, then show the view only when there is something in it.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrevan.sns.R

/**
 * A row of the document and support lists: a start icon, a title over a subtitle, and an end
 * icon. A part with no text or icon is hidden.
 */
internal class DocumentItemView(context: Context) : LinearLayout(context) {

    private val iconStart: ImageView
    private val iconEnd: ImageView
    private val title: TextView
    private val subtitle: TextView

    init {
        gravity = Gravity.CENTER_VERTICAL
        // Inflated with attachToRoot true, so the layout's views become children of this row and
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.sns_view_document_item, this, true)
        iconStart = findViewById(R.id.sns_item_icon_start)
        iconEnd = findViewById(R.id.sns_item_icon_end)
        title = findViewById(R.id.sns_item_title)
        subtitle = findViewById(R.id.sns_item_subtitle)
    }

    fun setTitle(text: CharSequence?) = show(title, text)

    fun setSubtitle(text: CharSequence?) = show(subtitle, text)

    fun setIconStart(icon: Drawable?) = show(iconStart, icon)

    fun setIconEnd(icon: Drawable?) = show(iconEnd, icon)

    private fun show(view: TextView, text: CharSequence?) {
        view.text = text
        // An empty string hides the view as null does.
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun show(view: ImageView, icon: Drawable?) {
        view.setImageDrawable(icon)
        view.visibility = if (icon == null) View.GONE else View.VISIBLE
    }
}
