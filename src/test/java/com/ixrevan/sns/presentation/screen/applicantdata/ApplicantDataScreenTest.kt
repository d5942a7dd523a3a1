/*
 * Checks the applicant data step in two ways. The first goes through the whole activity: it opens
 * the step from the status screen, edits the form and reads back what the stub server stored. The
 * second calls ApplicantDataDocumentViewModel directly, feeding it field values and reading its
 * error list. In the screen test, form views are matched to field keys by position in the view
 * model's fieldsData, so the view order must follow that list.
 */
package com.ixrevan.sns.presentation.screen.applicantdata

import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.SavedStateHandle
import androidx.recyclerview.widget.RecyclerView
import app.domain.upload.UploadApplicantDataUseCase
import com.google.gson.JsonParser
import com.ixrevan.sns.R
import com.ixrevan.sns.StubBackend
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.FieldName
import com.ixrevan.sns.core.data.model.FormField.DocumentField
import com.ixrevan.sns.core.data.model.FormField.PersonalField
import com.ixrevan.sns.core.domain.ApplicantDataService
import com.ixrevan.sns.core.domain.ApplicantRepository
import com.ixrevan.sns.core.service.analytics.AnalyticsEvent
import com.ixrevan.sns.core.widget.FormFieldView
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.launchApp
import com.ixrevan.sns.presentation.screen.applicantdata.ApplicantDataDocumentViewModel.FieldError
import com.ixrevan.sns.presentation.screen.applicantdata.ApplicantDataDocumentViewModel.FieldValue
import com.ixrevan.sns.presentation.screen.preview.BaseScreenViewModel
import com.ixrevan.sns.presentation.screen.status.StatusFragment
import com.ixrevan.sns.settle
import java.text.DateFormat
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
internal class ApplicantDataScreenTest {

    /**
     * A JUnit rule around each test; its server state is read through `state`.
     */
    @get:Rule
    val backend = StubBackend()

    private val state get() = backend.server.state

    @After
    fun resetHost() {
        // The analytics listener is global on SdkCore, so it is cleared so that events from this
        // class do not reach later tests.
        SdkCore.analyticsListener = null
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun formShowsTheStoredDataChecksTheEditsAndSendsThem() {
        // Rejected, so its row opens the step again.
        state.docs.add("APPLICANT_DATA", JsonParser.parseString("""{"submitted":true,"review":{"reviewAnswer":"RED"}}"""))
        // A stored place of birth lets the test check later that clearing the field removes it.
        state.personalInfo.addProperty("placeOfBirth", "York")
        val events = mutableListOf<AnalyticsEvent>()
        SdkCore.analyticsListener = SdkCore.AnalyticsListener { events += it }
        val activity = backend.launchApp().get()
        // Row 5 is the applicant data document's row on the status screen.
        statusRow(activity, 5).performClick()
        settle()

        val form = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as ApplicantDataFragment
        // One key per field: the personal field's name key, or the document field's type
        // otherwise; a field of neither kind would fail the cast.
        val keys = form.viewModel.fieldsData.value!!.map { (it.field as? PersonalField)?.name?.key ?: (it.field as DocumentField).type }
        val views = form.requireView().findViewById<ViewGroup>(R.id.applicantDataFields)
        // Assumes the form's child views follow fieldsData order; an unknown key gives index -1, a
        // null child and a failed cast.
        fun field(key: String) = views.getChildAt(keys.indexOf(key)) as FormFieldView
        // The date of birth is shown in the locale's medium date format, and the country is shown
        // by name, not by code.
        val shown = listOf("firstName", "dob", "email", "phone", "country", "town", "occupation").map { field(it).value }
        assertEquals(listOf("Jane", "May 17, 1990", "jane.doe@example.com", "+44 1632 960001", "United Kingdom", "London", "Engineer"), shown)

        // Checked before anything is sent.
        field("firstName").value = ""
        field("email").value = "jane.doe@"
        form.requireView().findViewById<TextView>(R.id.applicantDataSubmit).performClick()
        settle()
        // Errors appear on each field's input layout: "required" for the empty name, "not valid"
        // for the partial email.
        assertEquals("This field is required", field("firstName").inputLayout?.error?.toString())
        assertEquals("The value is not valid", field("email").inputLayout?.error?.toString())
        // The stored email and the document's review are unchanged, so nothing was sent while the
        // form had errors.
        assertEquals("jane.doe@example.com", state.applicant["email"].asString)
        assertTrue(state.docs.getAsJsonObject("APPLICANT_DATA").has("review"))

        field("firstName").value = "Janet"
        field("email").value = "janet@example.com"
        // The date is typed in the display format; the server receives it as year-month-day.
        field("dob").value = "Feb 3, 1991"
        field("town").value = "Bath"
        // Clearing a field removes its key from the stored info rather than storing an empty
        // string.
        field("placeOfBirth").value = ""
        field("occupation").value = "Pilot"
        form.requireView().findViewById<TextView>(R.id.applicantDataSubmit).performClick()
        settle()

        val info = state.personalInfo
        assertEquals("Janet", info["firstName"].asString)
        assertEquals("1991-02-03", info["dob"].asString)
        assertFalse(info.has("placeOfBirth"))
        val addresses = info.getAsJsonArray("addresses")
        // Only the first address takes the edited town; its other parts stay as stored, and the
        // second address keeps its own town.
        assertEquals(JsonParser.parseString("""{"town":"Bath","street":"Baker Street","buildingNumber":"221B","postCode":"NW1 6XE","country":"GBR"}"""), addresses[0])
        assertEquals("Leeds", addresses[1].asJsonObject["town"].asString)
        assertEquals("janet@example.com", state.applicant["email"].asString)
        // The phone is stored with its spaces removed.
        assertEquals("+441632960001", state.applicant["phone"].asString)
        // Occupation is stored in the applicant profile as a key/value list, not in the personal
        // info.
        assertEquals(JsonParser.parseString("""[{"key":"occupation","value":"Pilot"}]"""), state.applicant["profile"])
        // `single()` shows that the whole test produced exactly one event, so the rejected first
        // submit sent none.
        assertTrue((events.single() as AnalyticsEvent.ApplicantDataSubmit).fieldKeys.containsAll(listOf("firstName", "addresses", "occupation")))

        // The step closed; the status screen shows the document sent.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is StatusFragment)
        val row = statusRow(activity, 5)
        // After submitting, the row turns to under review with a pending icon.
        assertEquals("Under review", row.findViewById<TextView>(R.id.sns_item_subtitle).text.toString())
        assertEquals(IconState.PENDING, row.getTag(R.id.sns_tag_icon_state))
    }

    @Test
    fun fieldRulesEnforcedDateOfBirthAndPhone() {
        val locator = backend.startedLocator()
        // The view model reads its document from the SavedStateHandle under ARGS_DOCUMENT, so the
        // handle is built with the APPLICANT_DATA document.
        val handle = SavedStateHandle(mapOf(BaseScreenViewModel.ARGS_DOCUMENT to Document(DocumentType.APPLICANT_DATA)))
        val model = ApplicantDataDocumentViewModel(
            handle, ApplicantDataService(locator), ApplicantRepository(locator), locator.localRepository, UploadApplicantDataUseCase(locator)
        )
        // Lets the view model's initial loading finish before fields are submitted.
        settle()
        // Dates are formatted with the default date instance, the same display format the form
        // uses.
        val format = DateFormat.getDateInstance()
        val enforced = PersonalField(FieldName.firstName, isRequired = true, isEnforced = true)
        val dobFuture = PersonalField(FieldName.dob, isEnforced = true)
        val phone = PersonalField(FieldName.phone)
        val enforcedPhone = PersonalField(FieldName.phone, isEnforced = true)
        // The empty last name is required but not enforced; the future date of birth is enforced,
        // while the date twenty years back is not.
        val fields = listOf(
            FieldValue(enforced, ""),
            FieldValue(PersonalField(FieldName.lastName, isRequired = true), ""),
            FieldValue(dobFuture, format.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 2) }.time)),
            FieldValue(PersonalField(FieldName.dob), format.format(Calendar.getInstance().apply { add(Calendar.YEAR, -20) }.time)),
            FieldValue(phone, "+441632960001"),
            FieldValue(enforcedPhone, "+441632960001"),
        )
        // Submits the same fields each time and returns the error list the view model publishes
        // after the work settles.
        fun errors(): List<FieldError> {
            model.submitApplicantData(fields.asSequence())
            settle()
            return model.errorsData.value!!
        }
        // The expected errors are ordered as the fields are: the enforced empty name, then the
        // enforced date two days ahead; the unenforced empty last name gives none.
        val required = R.string.error_field_required
        val invalid = R.string.error_field_invalid
        // A phone counts as verified until the field says otherwise.
        assertEquals(listOf(FieldError(enforced, required), FieldError(dobFuture, invalid)), errors())

        // With the phone unverified, both phone fields fail: the plain one as invalid, the
        // enforced one as required.
        model.setPhoneVerified(false)
        assertEquals(
            listOf(FieldError(enforced, required), FieldError(dobFuture, invalid), FieldError(phone, invalid), FieldError(enforcedPhone, required)),
            errors()
        )
    }

    /**
     * Returns null if the row at that index is not laid out.
     */
    private fun statusRow(activity: android.app.Activity, index: Int) =
        activity.findViewById<RecyclerView>(R.id.snsRecyclerView).getChildAt(index)
}
