/*
 * Drives the questionnaire step through the whole activity. `openQuestionnaire` marks every other
 * document approved, so Continue opens the questionnaire. The row helpers address the form by
 * child position under sns_questionnaire_fields, and answers are read back from the stub server's
 * applicant questionnaires and QUESTIONNAIRE document. Row indexes follow the stub questionnaire's
 * sections and items, headings included, so any change to that stub shifts every index here. One
 * test submits an empty form; the other fills every row, submits, rejects the document and checks
 * that the answers are restored.
 */
package com.ixrevan.sns.presentation.screen.questionnary

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixrevan.sns.R
import com.ixrevan.sns.StubBackend
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.launchApp
import com.ixrevan.sns.pickPhoto
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.settle
import java.io.File
import java.text.DateFormat
import java.time.Duration
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
internal class QuestionnaireScreenTest {

    @get:Rule
    val backend = StubBackend()

    private val state get() = backend.server.state
    private val required = "This field is required"
    /**
     * Parsed once with a US pattern; tests type it in the default locale's formats and expect ISO
     * forms on the server.
     */
    private val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).parse("1990-05-17T09:30")!!

    // Building the screen's many widgets the first time takes a while on a busy machine.
    private val slow = Duration.ofSeconds(60)

    // Every other step is done, so Continue on the status screen opens the questionnaire.
    private fun openQuestionnaire(): ActivityController<SNSAppActivity> {
        // Keys are copied before removal, so the JsonObject is not changed while its entries are
        // iterated.
        state.docs.entrySet().map { it.key }.forEach { state.docs.remove(it) }
        listOf("IDENTITY", "SELFIE", "LIVENESS", "PHONE_VERIFICATION", "EMAIL_VERIFICATION", "APPLICANT_DATA").forEach {
            state.docs.add(it, JsonParser.parseString("""{"submitted":true,"review":{"reviewAnswer":"GREEN"}}"""))
        }
        // Waits up to `slow` after continuing, because the first build of the form can take long.
        return backend.launchApp().also { it.get().continueFlow(); settle(slow) }
    }

    // The questionnaire's rows: a heading per section, then its items (see stubs/server/questionnaire.json).
    private fun SNSAppActivity.row(index: Int): View = findViewById<LinearLayout>(R.id.sns_questionnaire_fields).getChildAt(index)
    /**
     * The first TextInputLayout among the row's direct children; throws if the row has none.
     */
    private fun SNSAppActivity.input(index: Int): TextInputLayout = (row(index) as ViewGroup).children.filterIsInstance<TextInputLayout>().first()
    private fun SNSAppActivity.text(index: Int, id: Int) = row(index).findViewById<TextView>(id).text.toString()
    /**
     * Only direct CompoundButton children of the group count, in their layout order.
     */
    private fun SNSAppActivity.boxes(index: Int, id: Int) = row(index).findViewById<ViewGroup>(id).children.filterIsInstance<CompoundButton>().toList()
    /**
     * Clicks submit, then waits for the send or the validation to finish.
     */
    private fun SNSAppActivity.submit() = findViewById<View>(R.id.sns_questionnaire_submit).performClick().also { settle() }

    /**
     * Tapping the input opens an AlertDialog list, and the option is chosen by its index in that
     * list.
     */
    private fun SNSAppActivity.pick(index: Int, option: Int) {
        input(index).editText!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, option, option.toLong())
    }

    @Test
    fun requiredFieldsLeftEmptyShowTheirErrorsAndNothingIsSent() {
        val activity = openQuestionnaire().get()
        assertEquals("About you", activity.findViewById<TextView>(R.id.sns_questionnaire_title).text.toString())
        activity.submit()

        // Each of these required text and picker rows shows the required error; row 2 shows none,
        // empty or null.
        listOf(1, 3, 8, 10, 11).forEach { assertEquals("row $it", required, activity.input(it).error?.toString()) }
        assertNull(activity.input(2).error?.toString()?.ifEmpty { null })
        // Choice rows show the error in their own views: an error text, a rejected icon tag on the
        // check group, or a footer.
        assertEquals(required, activity.text(5, R.id.error))
        assertEquals(IconState.REJECTED, activity.row(6).findViewById<View>(R.id.check_group).getTag(R.id.sns_tag_icon_state))
        assertEquals(required, activity.text(7, R.id.footer))
        assertEquals(required, activity.text(12, R.id.footer))
        // No questionnaire and no document exist on the server, so nothing was sent.
        assertNull(state.applicant["questionnaires"])
        assertNull(state.docs["QUESTIONNAIRE"])
    }

    @Test
    fun answersAreSentKeptOnTheServerAndRestoredOnReopening() {
        val app = openQuestionnaire()
        val activity = app.get()
        activity.input(1).editText!!.setText("Jo")
        // The field keeps only 20 characters: the typed motto is stored as "Carpe diem, every da".
        activity.input(2).editText!!.setText("Carpe diem, every day of the year")
        activity.input(3).editText!!.setText(DateFormat.getDateInstance().format(date))
        activity.input(4).editText!!.setText(DateFormat.getDateTimeInstance().format(date))
        // The second radio button stores the option key "self".
        activity.boxes(5, R.id.radioGroup)[1].performClick()
        activity.boxes(6, R.id.check_group)[0].isChecked = true
        activity.boxes(7, R.id.list).let { it[0].isChecked = true; it[2].isChecked = true }
        // Picker rows store option keys but show labels: option 1 of row 8 is stored as "high" and
        // shown as "Over 1,000".
        activity.pick(8, 1)
        activity.pick(10, 0)
        // Digits typed without a country code are stored with the +44 prefix and shown formatted.
        activity.input(11).editText!!.setText("7946095800")
        val picture = File.createTempFile("proof", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Each file row opens the picker from its first child, and the same temporary file is
        // supplied both times.
        listOf(12 to R.id.option_list, 13 to R.id.choice_list).forEach { (row, list) ->
            activity.row(row).findViewById<ViewGroup>(list).getChildAt(0).performClick()
            activity.pickPhoto(picture)
        }
        activity.submit()

        // Exactly one questionnaire is stored, with the id "aboutYou".
        val kept = state.applicant.getAsJsonArray("questionnaires").single().asJsonObject
        assertEquals("aboutYou", kept["id"].asString)
        fun answer(section: String, item: String): JsonObject =
            kept.getAsJsonObject("sections").getAsJsonObject(section).getAsJsonObject("items").getAsJsonObject(item)
        assertEquals(
            listOf("Jo", "Carpe diem, every da", "1990-05-17", "1990-05-17T09:30", "self", "true", "high"),
            listOf("nickname", "motto", "birthDate", "arrival", "employment", "notPep", "volume").map { answer("general", it)["value"].asString }
        )
        assertEquals(listOf("salary", "other"), answer("general", "income")["values"].asJsonArray.map { it.asString })
        assertEquals("DEU", answer("contacts", "residence")["value"].asString)
        assertEquals("+447946095800", answer("contacts", "workPhone")["value"].asString)
        val files = listOf(answer("contacts", "proofOfAddress")["value"].asString) +
            answer("contacts", "otherFiles")["values"].asJsonArray.map { it.asString }
        // The same file yields two distinct image ids, both kept among the server's images.
        assertEquals(2, files.toSet().size)
        assertTrue(state.images.keys.containsAll(files))
        assertTrue(state.docs.getAsJsonObject("QUESTIONNAIRE")["submitted"].asBoolean)

        // Rejected, the questionnaire opens again with the answers kept on the server.
        state.docs.getAsJsonObject("QUESTIONNAIRE").add("review", JsonParser.parseString("""{"reviewAnswer":"RED"}"""))
        // The reload shows the rejected questionnaire, so Continue opens it again.
        app.pause().resume()
        settle()
        activity.findViewById<View>(R.id.snsPrimaryButton).performClick()
        settle(slow)
        assertEquals(
            listOf("Jo", "Carpe diem, every da", DateFormat.getDateInstance().format(date), DateFormat.getDateTimeInstance().format(date)),
            (1..4).map { activity.input(it).editText!!.text.toString() }
        )
        assertEquals(listOf(false, true, false), activity.boxes(5, R.id.radioGroup).map { it.isChecked })
        assertEquals(listOf(true), activity.boxes(6, R.id.check_group).map { it.isChecked })
        assertEquals(listOf(true, false, true), activity.boxes(7, R.id.list).map { it.isChecked })
        // Restored pickers show labels again, and the phone is shown formatted.
        assertEquals(listOf("Over 1,000", "Germany", "+44 7946 095800"), listOf(8, 10, 11).map { activity.input(it).editText!!.text.toString() })
        // Each file row's first child shows the stored image id.
        assertEquals(files, listOf(12 to R.id.option_list, 13 to R.id.choice_list).map { (row, list) ->
            (activity.row(row).findViewById<ViewGroup>(list).getChildAt(0) as TextView).text.toString()
        })
    }
}
