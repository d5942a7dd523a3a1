/*
 * Finds the title, description, choice list container and footer views of a field layout by id;
 * internal to the module, with null for any missing view.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrevan.sns.R

internal class ChoiceListHolder(
    containerView: View,
) {
    val title: TextView? = containerView.findViewById(R.id.title)
    val description: TextView? = containerView.findViewById(R.id.description)
    val list: LinearLayout? = containerView.findViewById(R.id.choice_list)
    val footer: TextView? = containerView.findViewById(R.id.footer)
}
