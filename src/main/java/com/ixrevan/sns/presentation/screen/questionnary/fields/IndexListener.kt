/*
 * Callback contract for reporting a chosen position as an integer index.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

internal interface IndexListener {
    fun onIndexSelected(index: Int)
}
