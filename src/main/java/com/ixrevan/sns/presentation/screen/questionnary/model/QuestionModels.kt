package com.ixrevan.sns.presentation.screen.questionnary.model

import com.ixrevan.sns.presentation.screen.questionnary.QuestionField

// The field controllers' names for a questionnaire item: all are one QuestionField.
typealias DateQuestionItem = QuestionField
typealias DateTimeQuestionItem = QuestionField
typealias IdDocQuestionItem = QuestionField
typealias DropdownItem = QuestionField
typealias InfoItem = QuestionField
typealias LimitedTextQuestion = QuestionField
typealias RadioQuestion = QuestionField
typealias TextQuestion = QuestionField
typealias PhoneItem = QuestionField
