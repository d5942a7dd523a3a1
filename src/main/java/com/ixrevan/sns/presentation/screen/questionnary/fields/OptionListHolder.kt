/*
 * Finds the title and description as SNSTextView, plus the option list container and footer, by
 * id; internal to the module, with null for any id the layout lacks.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.SNSTextView

internal class OptionListHolder(
    containerView: View,
) {
    val title: SNSTextView? = containerView.findViewById(R.id.title)
    val description: SNSTextView? = containerView.findViewById(R.id.description)
    val list: LinearLayout? = containerView.findViewById(R.id.option_list)
    val footer: TextView? = containerView.findViewById(R.id.footer)
}
