/*
 * Finds the title, description and hint input layout in a field layout by id; each property is
 * null if that id is absent.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.R

class HintInputHolder(
    containerView: View,
) {
    val title: TextView? = containerView.findViewById(R.id.title)
    val description: TextView? = containerView.findViewById(R.id.description)
    val input: TextInputLayout? = containerView.findViewById(R.id.hint_input)
}
