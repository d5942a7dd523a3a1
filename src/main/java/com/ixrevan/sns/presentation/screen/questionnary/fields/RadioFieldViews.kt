/*
 * Resolves the title, description (hint id), radio group and error views of a radio question
 * layout once so a field can reuse them.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.SNSTextView

internal class RadioFieldViews(containerView: View) {
    val titleView = containerView.findViewById<SNSTextView>(R.id.title)
    val descriptionView = containerView.findViewById<SNSTextView>(R.id.hint)
    val radioGroup = containerView.findViewById<RadioGroup>(R.id.radioGroup)
    val errorView = containerView.findViewById<TextView>(R.id.error)
}
