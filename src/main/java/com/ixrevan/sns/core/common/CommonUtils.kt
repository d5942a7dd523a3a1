package com.ixrevan.sns.core.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.google.android.material.color.MaterialColors
import com.ixrevan.sns.R
import com.ixrevan.sns.core.ui.span.NoUnderlineClickableSpan
import kotlin.math.roundToInt

/**
 * Text and view helpers shared by the screens. Each takes its receiver as the first argument.
 */
internal object CommonUtils {

    private val htmlTag = Regex("<\\s*/?\\s*[a-zA-Z][^>]*>")

    /** Renders the text's HTML markup; plain text comes back as it is. */
    fun toSpanned(text: CharSequence, context: Context): Spanned =
        HtmlCompat.fromHtml(text.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT)

    /** True when the text holds at least one HTML tag. */
    fun isHtml(text: CharSequence): Boolean = htmlTag.containsMatchIn(text)

    /** Appends " *" in the theme's error colour to the title of a required field. */
    fun markRequired(text: CharSequence, context: Context, required: Boolean): CharSequence {
        if (!required) return text
        val color = MaterialColors.getColor(context, R.attr.colorError, context.getColor(R.color.sns_state_rejected))
        return SpannableStringBuilder(text).append(" *", ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Replaces each URL link of the text with one that hands its URL to [onLinkClick], or that
     * opens it when there is no callback.
     */
    fun applyLinks(text: CharSequence, context: Context, onLinkClick: ((String) -> Unit)?): CharSequence {
        val spannable = SpannableString(text)
        for (span in spannable.getSpans(0, spannable.length, URLSpan::class.java)) {
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            val url = span.url
            spannable.removeSpan(span)
            spannable.setSpan(object : NoUnderlineClickableSpan() {
                override fun onClick(widget: View) {
                    if (onLinkClick != null) onLinkClick(url) else openUrl(widget.context, url)
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    /** Makes the view's links clickable, each handing its URL to [listener] (or opening it). */
    fun setOnLinkClickListener(view: TextView, listener: ((String) -> Unit)?) {
        view.text = applyLinks(view.text, view.context, listener)
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setGone(view: View, gone: Boolean) = setVisible(view, !gone)

    /** Whole pixels, as sizes and offsets take them. */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    fun showKeyboard(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun openUrl(context: Context, url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // Nothing on the device opens the link; the tap does nothing.
        }
    }
}
