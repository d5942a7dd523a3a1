/*
 * Binds one date-and-time question to its input view, in the same way as the date-only field. The
 * constructor fills title, description and hint, and reports each edit to onChange by item id.
 * isValid sets the error and icon from the current text. applyTo parses locale date-time text and
 * writes it as a fixed minute-precision string. restore formats a stored value back for display,
 * and clears the input when no value is stored.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.ixrevan.sns.core.common.CommonUtils.markRequired
import com.ixrevan.sns.core.common.CommonUtils.setOnLinkClickListener
import com.ixrevan.sns.core.common.CommonUtils.toSpanned
import com.ixrevan.sns.core.form.model.Questionnaire
import com.ixrevan.sns.core.form.model.getValueAt
import com.ixrevan.sns.core.form.model.putItem
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.core.widget.StatusIcons
import com.ixrevan.sns.presentation.screen.questionnary.model.DateTimeQuestionItem
import com.ixrevan.sns.presentation.screen.questionnary.validationError

import kotlinx.android.extensions.LayoutContainer

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

internal class DateTimeQuestionField(
    val field: DateTimeQuestionItem,
    val view: View,
    private val onLinkClick: ((String) -> Unit)?,
    val onChange: (field: String?) -> Unit
) : AnswerValue, AnswerBinder, LayoutContainer {

    override val containerView: View get() = view

    /**
     * getDateTimeInstance uses the default locale with the default date and time styles; the same
     * instance is given to the input in init.
     */
    @SuppressLint("SimpleDateFormat")
    private val displayFormat: DateFormat = SimpleDateFormat.getDateTimeInstance()

    /**
     * Locale.US fixes the pattern's digits; it keeps hours and minutes only, so any seconds in a
     * parsed time are dropped when stored.
     */
    private val inputFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US)

    private val layoutHolder = DateTimeInputHolder(view)

    init {
        layoutHolder.title?.let {
            // A null item title sets the title text to null; required marking follows
            // field.isRequired.
            val optionTitle = field.item.title?.let { s -> markRequired(toSpanned(s, it.context), it.context, field.isRequired) }
            it.text = optionTitle
            setOnLinkClickListener(it, onLinkClick)
        }

        layoutHolder.description?.let {
            it.text = field.item.description?.let { s -> toSpanned(s, it.context) }
            setOnLinkClickListener(it, onLinkClick)
            // Hidden for null or blank descriptions.
            it.visibility = if (field.item.description.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        layoutHolder.input?.editText?.let { editText ->
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(text: Editable?) {
                    // Fires after every edit, passing only the item id.
                    onChange.invoke(field.item.id)
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })

            editText.hint = field.item.placeholder
        }

        layoutHolder.input?.setDateFormatter(displayFormat)
    }

    override val isValid: Boolean
        get() {
            // Every read of isValid rewrites the error and icon, not only form submission.
            layoutHolder.input?.let { input ->
                input.setError(this.field.validationError(view.context, input.editText?.text?.toString()))
            }
            // Only required == true turns an error into an invalid result; a null or false
            // required always yields true.
            val hasError = this.field.item.required == true &&
                (layoutHolder.input?.getError()?.isNotEmpty() ?: false)

            layoutHolder.input?.let { StatusIcons.setIconState(it, if (hasError) IconState.REJECTED else IconState.INIT) }
            return !hasError
        }

    override fun applyTo(questionnaire: Questionnaire): Questionnaire {
        val text = layoutHolder.input?.editText?.text?.toString()
        // Blank input leaves any earlier stored answer in place.
        if (text.isNullOrBlank()) return questionnaire

        return try {
            displayFormat.parse(text)?.let {
                questionnaire.putItem(field.sectionId, field.item.id, inputFormat.format(it))
            } ?: questionnaire
        } catch (e: Exception) {
            // On any parse failure the typed text is wiped and nothing is written.
            layoutHolder.input?.editText?.setText(null)
            questionnaire
        }
    }

    override val value: String?
        get() = this.field.item.id

    override val message: String?
        get() = this.field.sectionId


    override fun restore(questionnaire: Questionnaire) {
        // Unlike the date field, a missing or blank value sets the text to null and clears the
        // input; a malformed value throws from inputFormat.parse.
        val datestr = questionnaire.getValueAt(field.sectionId, field.item.id)
            ?.takeIf { it.isNotBlank() }
            ?.let { inputFormat.parse(it)?.let(displayFormat::format) }
        layoutHolder.input?.editText?.setText(datestr)
    }

}
