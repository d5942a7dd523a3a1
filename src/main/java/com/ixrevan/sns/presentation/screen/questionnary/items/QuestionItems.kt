package com.ixrevan.sns.presentation.screen.questionnary.items

import com.ixrevan.sns.presentation.screen.questionnary.QuestionField

// The list fields' names for a questionnaire item: all are one QuestionField.
typealias CheckBoxItem = QuestionField
typealias IdDocsItem = QuestionField
