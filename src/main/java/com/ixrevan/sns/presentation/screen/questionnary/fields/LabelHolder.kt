/*
 * Finds only the title and description views by id; either is null if absent.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.view.View
import android.widget.TextView
import com.ixrevan.sns.R

class LabelHolder(
    containerView: View,
) {
    val title: TextView? = containerView.findViewById(R.id.title)
    val description: TextView? = containerView.findViewById(R.id.description)
}
