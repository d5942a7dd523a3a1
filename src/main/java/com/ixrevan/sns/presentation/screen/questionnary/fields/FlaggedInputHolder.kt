/*
 * Finds the title, description and flagged input views by id, the input under flagged_input; each
 * is null if that id is absent.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.view.View
import android.widget.TextView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout

class FlaggedInputHolder(
    containerView: View,
) {
    val title: TextView? = containerView.findViewById(R.id.title)
    val description: TextView? = containerView.findViewById(R.id.description)
    val input: SNSFlaggedInputLayout? = containerView.findViewById(R.id.flagged_input)
}
