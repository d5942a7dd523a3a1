/*
 * Drives the verification steps end to end under Robolectric against the StubBackend rule's
 * server. Each test seeds the server state, launches the app and presses Continue to reach
 * SendVerificationFragment. It then enters an address or number and follows the code check to the
 * result. The code is never read from the state: printedCode captures what the server prints while
 * the sending click runs. The main looper clock is moved by hand to get past the result's
 * self-close and the resend delay.
 */
package com.ixrevan.sns.presentation.screen.sendverification

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonParser
import com.ixrevan.sns.R
import com.ixrevan.sns.StubBackend
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout
import com.ixrevan.sns.launchApp
import com.ixrevan.sns.text
import com.ixrevan.sns.screen
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.settle
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import com.ixrevan.sns.presentation.screen.status.StatusFragment as ApplicantStatusFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
internal class VerificationScreensTest {

    @get:Rule
    val backend = StubBackend()

    /**
     * A getter, so each use reads the rule's current server state rather than one captured object.
     */
    private val state get() = backend.server.state

    // The steps before the verifications are done, so Continue opens the first verification left.
    @Before
    fun earlierStepsDone() {
        state.docs.add("IDENTITY", JsonParser.parseString("""{"submitted":true,"review":{"reviewAnswer":"GREEN"}}"""))
        listOf("SELFIE", "LIVENESS").forEach { state.docs.add(it, JsonParser.parseString("""{"submitted":true}""")) }
    }

    @Test
    fun emailIsCheckedSentAndVerifiedThenTheStepIsApproved() {
        val activity = openNextStep()
        val button = activity.findViewById<View>(R.id.submit_button)
        // An empty address is refused and nothing is sent; an invalid one turns the button off.
        button.performClick()
        settle()
        // The error sits on the layout rather than on the field, and the screen stays on the send
        // step.
        assertEquals("Enter a valid e-mail address", activity.findViewById<TextInputLayout>(R.id.email_layout).error.toString())
        assertTrue(activity.screen() is SendVerificationFragment)
        val input = activity.findViewById<EditText>(R.id.email_input)
        input.setText("jane@example")
        assertFalse(button.isEnabled)
        input.setText("jane@example.com")
        assertTrue(button.isEnabled)

        // The code is parsed from the server's output during this click, so the click must run
        // inside printedCode.
        val code = printedCode { button.performClick() }
        assertTrue(activity.screen() is CheckCodeFragment)
        assertEquals("We have sent a code to jane@example.com", activity.text(R.id.sns_description))
        activity.findViewById<EditText>(R.id.sns_code_field).setText(code)
        settle()
        assertTrue(activity.screen() is StatusFragment)
        assertEquals("Your e-mail address is verified", activity.text(R.id.statusText))

        // The result closes itself, back to the status screen, which shows the step approved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        settle()
        assertTrue(activity.supportFragmentManager.fragments.toString(), activity.screen() is ApplicantStatusFragment)
        val rows = activity.findViewById<RecyclerView>(R.id.snsRecyclerView)
        // The fifth child row carries its IconState as a view tag, so the approval is read without
        // looking at drawables.
        assertEquals(IconState.APPROVED, rows.getChildAt(4).getTag(R.id.sns_tag_icon_state))
    }

    @Test
    fun phoneTakesThePickedCountryMaskAndAWrongCodeAsksAgain() {
        // With the phone document gone from the server state, Continue lands on the phone screen
        // instead of the e-mail one that the other test gets.
        state.docs.remove("PHONE_VERIFICATION")
        val activity = openNextStep()
        val input = activity.findViewById<EditText>(R.id.phone_input)
        assertEquals("+44 ", input.text.toString())
        val flag = activity.findViewById<SNSFlaggedInputLayout>(R.id.phone_layout).flagView
        // Germany, United Kingdom, United States; each shows its own flag.
        listOf(0 to R.drawable.sns_flag_deu, 2 to R.drawable.sns_flag_usa).forEach { (index, drawable) ->
            flag.performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, 0)
            assertEquals(drawable, shadowOf(flag.drawable).createdFromResId)
        }
        "2025550123".forEach { input.append(it.toString()) }
        // Digits are appended one at a time, as typing would, and the mask of the last pick
        // formats them.
        assertEquals("+1 (202) 555-0123", input.text.toString())

        val code = printedCode { activity.findViewById<View>(R.id.submit_button).performClick() }
        assertEquals("We have sent a code to +12025550123", activity.text(R.id.sns_description))
        val field = activity.findViewById<EditText>(R.id.sns_code_field)
        // Each digit goes up by one modulo 10, so every place differs from the real code: 4906
        // would become 5017.
        field.setText(code.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        settle()
        assertEquals("Wrong code. Try again.", activity.findViewById<TextInputLayout>(R.id.sns_code_layout).error.toString())
        assertEquals("", field.text.toString())

        // Resend is open once the delay has run out, and sending again starts the delay over.
        val resend = activity.findViewById<TextView>(R.id.sns_resend_button)
        assertFalse(resend.isEnabled)
        // Moving the main looper clock 30 seconds runs the delay out without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(resend.isEnabled)
        assertEquals("Send again", resend.text.toString())
        printedCode { resend.performClick() }
        assertFalse(resend.isEnabled)
        assertTrue(resend.text.startsWith("Send again in 0:"))
    }

    /**
     * Launches the app, presses the primary button on the first screen and checks that the send
     * step opened.
     */
    private fun openNextStep(): SNSAppActivity = backend.launchApp().get().also {
        it.findViewById<View>(R.id.snsPrimaryButton).performClick()
        settle()
        assertTrue(it.screen() is SendVerificationFragment)
    }

    // The code that the server prints in place of the SMS or the e-mail.
    private fun printedCode(action: () -> Unit): String {
        val console = System.out
        val printed = ByteArrayOutputStream()
        // An autoflushing stream into the buffer replaces standard output, so what the server
        // prints during the action lands there.
        System.setOut(PrintStream(printed, true))
        try {
            action()
            settle()
        } finally {
            // Restored in finally, so an action that throws does not leave later output captured.
            System.setOut(console)
        }
        // Takes the digits from the first "Verification code for <recipient>: <digits>" match;
        // with no match, the not-null assertion fails the test.
        return Regex("Verification code for \\S+: (\\d+)").find(printed.toString())!!.groupValues[1]
    }
}
