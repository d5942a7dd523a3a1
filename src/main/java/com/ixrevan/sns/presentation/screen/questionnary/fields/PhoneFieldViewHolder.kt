/*
 * Binds a phone-number question to an input with a country flag. Countries come from
 * item.country.countriesData, and a PhoneMaskController is built from item.country.config when a
 * config exists. The controller is attached to the input with a preselected country. A text
 * watcher reports each edit through onValueChanged and refreshes the error message. isValid
 * recomputes the same message and sets the status icon. maskController is the shared state: when
 * it is null, the checks and stored value fall back to the raw typed text. applyTo stores the
 * number with whitespace removed, and restore picks a country from the dial code in the saved
 * number, re-attaches the controller and sets the text.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import com.ixrevan.sns.R
import com.ixrevan.sns.core.common.CommonUtils
import com.ixrevan.sns.core.common.getLocalizedString
import com.ixrevan.sns.core.data.model.countryNames
import com.ixrevan.sns.core.form.model.Questionnaire
import com.ixrevan.sns.core.form.model.getValueAt
import com.ixrevan.sns.core.form.model.putItem
import com.ixrevan.sns.core.ui.country.CountrySelector
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.core.widget.StatusIcons
import com.ixrevan.sns.core.widget.mask.PhoneMaskController
import com.ixrevan.sns.presentation.screen.questionnary.model.PhoneItem
import kotlinx.android.extensions.LayoutContainer

class PhoneFieldViewHolder(
    val item: PhoneItem,
    override val containerView: View,
    private val onLinkClick: ((String) -> Unit)?,
    val onValueChanged: (String) -> Unit
) : LayoutContainer, AnswerValue, AnswerBinder {

    private val layoutHolder = FlaggedInputHolder(containerView)
    private var maskController: PhoneMaskController? = null

    init {
        layoutHolder.title?.let {
            it.text = item.data.title?.let { s -> CommonUtils.markRequired(CommonUtils.toSpanned(s, it.context), it.context, item.isRequired) }
            CommonUtils.setOnLinkClickListener(it, onLinkClick)
        }

        layoutHolder.input?.let {
            // options is a getter with no backing field, so it can be used here in init even
            // though it is declared further down; it rebuilds the list from the map on each
            // access.
            val anySelected = options.findSelected()

            item.country?.config?.apply {
                // maskController stays null when item.country or its config is null.
                maskController = PhoneMaskController(this)
                    .also { dc ->
                        dc.attach(it, this@PhoneFieldViewHolder.options, anySelected)
                    }
            }
        }

        layoutHolder.description?.let {
            it.text = item.data.description?.let { s -> CommonUtils.toSpanned(s, it.context) }
            CommonUtils.setOnLinkClickListener(it, onLinkClick)
            it.visibility = if (item.data.description.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        layoutHolder.input?.editText?.setHint(item.data.hint)

        layoutHolder.input?.editText?.setInputType(InputType.TYPE_CLASS_PHONE)

        layoutHolder.input?.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onValueChanged(item.data.key)
                val text = s.toString()
                layoutHolder.input?.let {
                    // Empty text clears the error. Other text gets getErrorMessage, which is ""
                    // when no rule fails.
                    it.error = if (text.isNotEmpty()) {
                        getErrorMessage(item.data.error, getHintText())
                    } else {
                        null
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    private val options: List<CountrySelector.Country> get() {
        val countriesData = item.country?.countriesData
        return CountrySelector.Country.fromMap(countriesData?.countries ?: emptyMap())
    }

    private fun List<CountrySelector.Country>.findSelected(): CountrySelector.Country? {
        return item.country?.countriesData?.selectedCode.let {
            this.firstOrNull { c -> c.code == it }
        }
    }

    /**
     * Checked in order. With error flagged true and a blank number, the result is the required
     * message. With a controller reporting invalid and a non-blank number such as "123", it is the
     * invalid-number message. Otherwise it is "".
     */
    private fun getErrorMessage(error: Boolean?, hintText: String): String {
        return when {
            error == true && hintText.isBlank() -> {
                containerView.context.getLocalizedString(R.string.error_field_required).toString()
            }
            maskController?.isValid == false && hintText.isNotBlank() -> {
                containerView.context.getLocalizedString(R.string.error_invalid_phone_number).toString()
            }
            else -> {
                ""
            }
        }
    }

    private fun getHintText(): String {
        // The number as the mask controller reports it, or the typed text when there is no
        // controller.
        return maskController?.let { it.pureNumber ?: "" } ?: getTextWithoutWhitespace()
    }

    private fun getTextWithoutWhitespace(): String {
        return layoutHolder.input?.editText?.text?.filterNot { it.isWhitespace() }.toString()
    }

    override val isValid: Boolean get() {
        layoutHolder.input?.error = getErrorMessage(item.data.error, getHintText())

        // The required check is repeated here, so a flagged field with a blank number is rejected
        // even if its error text is empty.
        val errorState = (item.data.error == true && getHintText().isBlank()) || layoutHolder.input?.error?.isNotEmpty() == true
        layoutHolder.input?.let {
            StatusIcons.setIconState(it, if (errorState) IconState.REJECTED else IconState.INIT)
        }

        return !errorState
    }

    override fun applyTo(answer: Questionnaire): Questionnaire {
        // Only a number the mask accepts, or any text when there is no controller, is stored, with
        // whitespace removed. An invalid number stores "".
        val value = if (maskController?.isValid != false) getTextWithoutWhitespace() else ""
        // Unlike the dropdown, this always writes an entry, even when the value is "".
        return answer.putItem(item.questionId, item.data.key, value)
    }

    override val value: String? get() {
        return item.data.key
    }

    override val message: String? get() {
        return item.questionId
    }

    override fun restore(answer: Questionnaire) {
        // The controller's country list here comes from the config's country names, not from
        // countriesData as in init.
        val countries = CountrySelector.Country.fromMap(item.country?.config?.countryNames().orEmpty())
        val element = answer.getValueAt(item.questionId, item.data.key)
        // Country whose dial code appears in the saved number
        val selectedCode = item.country?.config?.masks?.entries?.find { entry ->
            element != null && element.contains("+${entry.value.countryCode ?: -1}")
        }?.key

        layoutHolder.input?.let {
            // If no country has the matched code, the preselected country from countriesData is
            // used. Nothing is attached when maskController is null.
            maskController?.attach(it, countries, options.firstOrNull { c ->
                c.code == selectedCode
            } ?: options.findSelected())

            // The text is set after attach; setText fires the text watcher, so onValueChanged runs
            // and the error is refreshed for the restored number.
            it.editText?.setText(answer.getValueAt(item.questionId, item.data.key))
        }
    }
}
