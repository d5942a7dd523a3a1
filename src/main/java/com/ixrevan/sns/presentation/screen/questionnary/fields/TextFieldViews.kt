/*
 * Finds the title, hint and text input layout views of a text question layout by id so they are
 * looked up once.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.R

internal class TextFieldViews(containerView: View) {
    val titleView = containerView.findViewById<TextView>(R.id.title)
    val hintView = containerView.findViewById<TextView>(R.id.hint)
    val inputLayout = containerView.findViewById<TextInputLayout>(R.id.inputLayout)
}
