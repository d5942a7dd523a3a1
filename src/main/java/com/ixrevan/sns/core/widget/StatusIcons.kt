package com.ixrevan.sns.core.widget

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.R

/**
 * The review state that a document row, a status image or a form field shows.
 */
internal enum class IconState {
    INIT, PENDING, APPROVED, REJECTED
}

/**
 * Shows an [IconState] on a view, in the colour of the state.
 */
internal object StatusIcons {

    /**
     * A text field shows REJECTED with its box stroke; an image is tinted; a container passes the
     * state to its children; any other view is activated while REJECTED. The state is kept in the
     * view's tag [R.id.sns_tag_icon_state].
     */
    fun setIconState(view: View, state: IconState) {
        val previous = view.getTag(R.id.sns_tag_icon_state)
        view.setTag(R.id.sns_tag_icon_state, state)
        when (view) {
            is TextInputLayout -> {
                if (state == IconState.REJECTED) {
                    // Only a stateful list sets the unfocused stroke too; a plain one sets the focused stroke alone.
                    val red = view.context.getColor(R.color.sns_state_rejected)
                    view.setBoxStrokeColorStateList(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()), intArrayOf(red, red)))
                } else if (previous == IconState.REJECTED) {
                    // The layout has no getter for its stroke colours, so the theme's default ones come back.
                    val a = view.context.obtainStyledAttributes(null, R.styleable.TextInputLayout, R.attr.textInputStyle, 0)
                    a.getColorStateList(R.styleable.TextInputLayout_boxStrokeColor)?.let { view.setBoxStrokeColorStateList(it) }
                    a.recycle()
                }
            }
            is ImageView -> view.imageTintList = when (state) {
                IconState.INIT -> null
                IconState.PENDING -> view.context.getColorStateList(R.color.sns_state_pending)
                IconState.APPROVED -> view.context.getColorStateList(R.color.sns_state_approved)
                IconState.REJECTED -> view.context.getColorStateList(R.color.sns_state_rejected)
            }
            is ViewGroup -> view.children.forEach { setIconState(it, state) }
            else -> view.isActivated = state == IconState.REJECTED
        }
    }
}
