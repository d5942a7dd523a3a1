/*
 * Unit tests for the questionnaire field controllers, each built on its own inflated layout
 * without an activity. Every field gets one QuestionnaireItem with id "q" in section "s", so
 * answers are read back with getValueAt or getValuesAt for "s" and "q". Those answers come from a
 * fresh Questionnaire that the field's applyTo writes into. The tests cover the dropdown's index
 * bounds, the file list's limit, the check box header, the single-file answer, a phone field with
 * no countries, and date-time storage under a locale that can use non-Latin digits.
 */
package com.ixrevan.sns.presentation.screen.questionnary

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.form.model.Questionnaire
import com.ixrevan.sns.core.form.model.QuestionnaireItem
import com.ixrevan.sns.core.form.model.SelectOption
import com.ixrevan.sns.core.form.model.getValueAt
import com.ixrevan.sns.core.form.model.getValuesAt
import com.ixrevan.sns.core.form.model.putItem
import com.ixrevan.sns.core.widget.AttachmentPlaceholderView
import com.ixrevan.sns.presentation.screen.questionnary.fields.CheckBoxField
import com.ixrevan.sns.presentation.screen.questionnary.fields.DateTimeQuestionField
import com.ixrevan.sns.presentation.screen.questionnary.fields.DropdownViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.fields.IdDocQuestionField
import com.ixrevan.sns.presentation.screen.questionnary.fields.IdDocsField
import com.ixrevan.sns.presentation.screen.questionnary.fields.PhoneFieldViewHolder
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
internal class FieldControllersTest {

    /**
     * The layouts hold Material widgets, which need an app theme to inflate, so the application
     * context is wrapped with the SNS theme.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_SNS)

    /**
     * Inflates with no parent, so each view stands alone.
     */
    private fun inflate(layout: Int): View = LayoutInflater.from(context).inflate(layout, null)

    /**
     * Every item built here is required, since the fifth argument is true; format and options vary
     * per test, and the other values stay null.
     */
    private fun item(type: String, format: String? = null, options: List<SelectOption>? = null) =
        QuestionField(QuestionnaireItem("q", "Question", null, type, true, format, null, null, options), "s")

    @Test
    fun dropdownTakesOnlyIndicesOfItsOptions() {
        // Collects the ids the field reports as changed.
        val changed = mutableListOf<String>()
        val view = inflate(R.layout.sns_questionnaire_field_dropdown)
        val dropdown = DropdownViewHolder(item("selectDropdown", options = listOf(SelectOption("a", "Apple"), SelectOption("b", "Pear"))),
            view, null, { changed += it }, {})
        val text = view.findViewById<View>(R.id.inputLayout).let { (it as com.google.android.material.textfield.TextInputLayout).editText!! }

        // For two options, -1 and 2 are both out of range: no text, no change reported, and the
        // field stays invalid.
        dropdown.onIndexSelected(-1)
        dropdown.onIndexSelected(2)
        assertEquals("", text.text.toString())
        assertTrue(changed.isEmpty())
        assertFalse(dropdown.isValid)

        // Index 1 shows its label and reports one change for "q"; the stored answer is the
        // option's key "b", not its label.
        dropdown.onIndexSelected(1)
        assertEquals("Pear", text.text.toString())
        assertEquals(listOf("q"), changed)
        assertTrue(dropdown.isValid)
        val answers = dropdown.applyTo(Questionnaire("Q", null))
        assertEquals("b", answers.getValueAt("s", "q"))

        // A restored answer is sent again as it is.
        val reopened = DropdownViewHolder(item("selectDropdown", options = listOf(SelectOption("a", "Apple"), SelectOption("b", "Pear"))),
            inflate(R.layout.sns_questionnaire_field_dropdown), null, {}, {})
        reopened.restore(answers)
        assertEquals("b", reopened.applyTo(Questionnaire("Q", null)).getValueAt("s", "q"))
    }

    @Test
    fun filesFieldKeepsNoMoreThanTheRuleAllows() {
        val view = inflate(R.layout.sns_questionnaire_field_files)
        val list = view.findViewById<android.widget.LinearLayout>(R.id.choice_list)
        // The format "decimal=1..2" bounds the list to one or two files, so the empty field starts
        // invalid.
        val field = IdDocsField(item("multiFileAttachments", "decimal=1..2"), view, {}, { _, _ -> }, null, {})
        assertFalse(field.isValid)

        // Three documents are added, and only the first two are kept.
        field.addDocuments(listOf("i1", "i2", "i3").map { RemoteIdDoc(imageId = it) })
        assertEquals(listOf("i1", "i2"), field.applyTo(Questionnaire("Q", null)).getValuesAt("s", "q"))
        // Full: the two files and no attach button.
        assertEquals(2, list.childCount)
        assertTrue(field.isValid)

        // Removing one frees a slot, so the attach placeholder returns as the last child.
        field.removeDocuments(listOf("i1"))
        assertTrue(list.getChildAt(list.childCount - 1) is AttachmentPlaceholderView)
        assertEquals(listOf("i2"), field.applyTo(Questionnaire("Q", null)).getValuesAt("s", "q"))
    }

    @Test
    fun checkBoxesShowTheTitleMarkedRequiredAboveTheDescription() {
        val view = inflate(R.layout.sns_questionnaire_field_multi_select)
        val item = QuestionnaireItem("q", "Question", "More about it", "multiSelect", true, null, null, null, listOf(SelectOption("a", "Apple")))
        // The title gets " *" because the item is required, and the description is shown below it.
        CheckBoxField(QuestionField(item, "s"), view, null) {}
        assertEquals("Question *", view.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("More about it", view.findViewById<TextView>(R.id.description).text.toString())
    }

    @Test
    fun fileFieldAnswersWithTheImageItShows() {
        val field = IdDocQuestionField(item("fileAttachment"), inflate(R.layout.sns_questionnaire_field_file), {}, { _, _ -> }, null) {}
        field.setIdDoc(RemoteIdDoc(imageId = "i1"))
        // Reset clears the shown image: the field becomes invalid and writes no answer.
        field.reset()
        assertFalse(field.isValid)
        assertNull(field.applyTo(Questionnaire("Q", null)).getValueAt("s", "q"))

        // An image removed, then the stored answer restored.
        field.setIdDoc(null)
        // Restoring the stored image id makes the field valid again and answers with that id.
        field.restore(Questionnaire("Q", null).putItem("s", "q", "i2"))
        assertTrue(field.isValid)
        assertEquals("i2", field.applyTo(Questionnaire("Q", null)).getValueAt("s", "q"))
    }

    @Test
    fun phoneWithoutCountriesTakesAnyText() {
        val view = inflate(R.layout.sns_questionnaire_field_phone)
        val phone = PhoneFieldViewHolder(item("phone"), view, null) {}
        // Without a country list, any text is accepted and spaces are removed: "030 1234" is
        // stored as "0301234".
        view.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.flagged_input).editText!!.setText("030 1234")
        assertTrue(phone.isValid)
        assertEquals("0301234", phone.applyTo(Questionnaire("Q", null)).getValueAt("s", "q"))
    }

    @Test
    fun dateTimeIsStoredInLatinDigitsWhateverTheLocale() {
        // The default locale is global, so it is saved and restored in finally to avoid leaking
        // into other tests.
        val default = Locale.getDefault()
        // A locale whose number formatting can use non-Latin digits.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"))
        try {
            val field = DateTimeQuestionField(item("dateTime"), inflate(R.layout.sns_questionnaire_field_date_time), null) {}
            field.restore(Questionnaire("Q", null).putItem("s", "q", "2024-03-05T10:30"))
            // The restored value round-trips unchanged, so the stored form does not follow the
            // locale's digits.
            assertEquals("2024-03-05T10:30", field.applyTo(Questionnaire("Q", null)).getValueAt("s", "q"))
        } finally {
            Locale.setDefault(default)
        }
    }
}
