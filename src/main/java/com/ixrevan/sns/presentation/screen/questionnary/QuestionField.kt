package com.ixrevan.sns.presentation.screen.questionnary

import com.ixrevan.sns.core.data.model.CountryConfig
import com.ixrevan.sns.core.domain.CountriesData
import com.ixrevan.sns.core.form.model.QuestionnaireItem

/**
 * One questionnaire item as its field controller sees it: the item, the id of its section and
 * whether an answer is required. The controllers name these parts in several ways; each name below
 * reads the same value.
 */
open class QuestionField internal constructor(
    val item: QuestionnaireItem,
    val sectionId: String,
    /** Opens a link of the title; CheckGroupFieldController applies it to the title's links. */
    val onLinkClick: ((String) -> Unit)? = null,
    /** A phone item's countries: the masks come with the config. */
    internal val country: PhoneCountry? = null,
) {
    val isRequired: Boolean get() = item.required == true

    val question: QuestionnaireItem get() = item
    val data: QuestionnaireItem get() = item

    val section: String get() = sectionId
    val questionId: String get() = sectionId
}

/**
 * The countries a phone field offers, and the one it starts with.
 */
internal class PhoneCountry(val config: CountryConfig, val countriesData: CountriesData)

/**
 * Holds the item of a yes/no question (CheckGroupFieldController).
 */
object QuestionnaireModels {
    class QuestionnaireItem(
        item: com.ixrevan.sns.core.form.model.QuestionnaireItem,
        sectionId: String,
        onLinkClick: ((String) -> Unit)? = null,
    ) : QuestionField(item, sectionId, onLinkClick)
}
