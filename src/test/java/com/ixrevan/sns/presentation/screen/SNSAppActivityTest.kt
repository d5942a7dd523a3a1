/*
 * Runs the whole SDK activity under Robolectric against a StubBackend and checks the screens it
 * shows. Each test edits the stub server's state, launches or reloads, then reads views or the
 * activity result. The status screen is checked for its document rows, its texts as the applicant
 * review changes, its error snackbars, its footer links and its Continue button; other tests cover
 * the rejected screen and the close button. A reload is forced by pausing and resuming the
 * activity controller, followed by `settle()`, before the next assertion.
 */
package com.ixrevan.sns.presentation.screen

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.htmlinfo.HtmlInfoFragment
import com.google.gson.JsonParser
import com.ixrevan.sns.R
import com.ixrevan.sns.StubBackend
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.common.SupportItem
import com.ixrevan.sns.core.data.model.ApiException
import com.ixrevan.sns.core.data.model.SdkResult
import com.ixrevan.sns.core.ui.support.SupportItemsFragment
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.launchApp
import com.ixrevan.sns.text
import com.ixrevan.sns.screen
import com.ixrevan.sns.result
import com.ixrevan.sns.presentation.screen.document.preview.CommonDocumentPreviewFragment
import com.ixrevan.sns.presentation.screen.rejected.ui.RejectedFragment
import com.ixrevan.sns.presentation.screen.status.StatusFragment
import com.ixrevan.sns.settle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
internal class SNSAppActivityTest {

    /**
     * A JUnit rule, so the stub backend is set up around each test; its server state is what the
     * assertions read back.
     */
    @get:Rule
    val backend = StubBackend()

    /**
     * A getter, not a stored value, so each use reads the backend's current server state rather
     * than a copy taken at construction.
     */
    private val state get() = backend.server.state

    /**
     * SdkCore is reached as a global, so hooks set by the support and rejected-screen tests would
     * carry into later tests without this reset.
     */
    @After
    fun resetHost() {
        SdkCore.supportItems = null
        SdkCore.errorHandler = null
    }

    /**
     * The tall screen lets all seven rows be laid out, because the RecyclerView only holds child
     * views for rows that fit.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    fun statusScreenShowsDocumentsStatesAndTextsAsTheReviewGoesOn() {
        val app = backend.launchApp()
        val activity = app.get()
        // The seed: IDENTITY rejected, PHONE_VERIFICATION approved, APPLICANT_DATA under review.
        assertEquals("Almost done", activity.text(R.id.snsTitleView))
        // Reads the attached child views, not the adapter's items, so the count is what was laid
        // out on screen.
        val rows = activity.findViewById<RecyclerView>(R.id.snsRecyclerView).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
        // Only rows 0, 1, 3 and 5 are checked below; rows 2, 4 and 6 are not.
        assertEquals(7, rows.size)
        // `row()` gives title, subtitle and icon tag, so a whole row compares against one list;
        // the rejected row's subtitle is its review comment.
        assertEquals(listOf("Identity document", "The photo is blurred.", IconState.REJECTED), rows[0].row())
        assertEquals(listOf("Selfie", "A photo of your face", IconState.INIT), rows[1].row())
        // An approved row has an empty subtitle.
        assertEquals(listOf("Phone number", "", IconState.APPROVED), rows[3].row())
        assertEquals(listOf("Personal data", "Under review", IconState.PENDING), rows[5].row())

        // Stores a new applicant review, reloads through pause and resume, waits, then checks the
        // text of the given view.
        fun reviewed(review: String, title: Int, text: String) {
            state.applicant.add("review", JsonParser.parseString(review))
            app.pause().resume()
            settle()
            assertEquals(text, activity.text(title))
        }
        // The documents are removed first, so every check below runs with an empty document list.
        clearDocuments()
        reviewed("""{"reviewStatus":"init"}""", R.id.snsTitleView, "Verify your identity")
        reviewed("""{"reviewStatus":"pending"}""", R.id.snsTitleView, "Your documents are under review")
        // Completed reviews are checked on the reason view, not on the title view the earlier
        // states used.
        reviewed("""{"reviewStatus":"completed","result":{"answer":"GREEN"}}""", R.id.snsReasonView, "Verification complete")
        reviewed("""{"reviewStatus":"completed","result":{"answer":"RED","rejectType":"FINAL","comment":"Forged"}}""", R.id.snsReasonView, "We could not verify your identity")
        // The RED review's comment is shown as the description.
        assertEquals("Forged", activity.text(R.id.snsDescriptionView))
    }

    @Test
    fun continueOpensTheNextDocumentThatNeedsTheApplicant() {
        // With the identity document approved, Continue has to pick another document; the test
        // only checks that a document preview opens.
        state.docs.getAsJsonObject("IDENTITY").add("review", JsonParser.parseString("""{"reviewAnswer":"GREEN"}"""))
        val activity = backend.launchApp().get()
        activity.findViewById<View>(R.id.snsPrimaryButton).performClick()
        settle()
        assertTrue(activity.screen() is CommonDocumentPreviewFragment)
    }

    @Test
    fun statusScreenShowsTheFailuresOfItsReloadAndOfContinue() {
        // The text for the "server_error" code is added before launch, so it is present when the
        // config loads.
        state.config["errorCodes"].asJsonObject.addProperty("server_error", "Something went wrong on our side.")
        val app = backend.launchApp()
        val activity = app.get()
        // The reload's documents fail with a 500: the config's text for its error code is shown.
        state.applicant.remove("documents")
        app.pause().resume()
        settle()
        // The snackbar shows the config's text for the error code, not a generic message.
        assertEquals("Something went wrong on our side.", activity.text(com.google.android.material.R.id.snackbar_text))

        // Once the server is down, the next request cannot connect, and the snackbar shows that
        // failure instead.
        backend.server.shutdown()
        activity.findViewById<View>(R.id.snsPrimaryButton).performClick()
        settle()
        assertTrue(activity.text(com.google.android.material.R.id.snackbar_text).startsWith("Failed to connect"))
        // A failed Continue leaves the status screen in place.
        assertTrue(activity.screen() is StatusFragment)
    }

    @Test
    fun termsLinksOpenTheirPageAsTextOrHtml() {
        clearDocuments()
        val activity = backend.launchApp().get()
        val status = activity.screen() as StatusFragment

        activity.clickLink("terms")
        // The page opens in the status fragment's child fragment manager, not the activity's, so
        // it is looked up there.
        var page = status.childFragmentManager.findFragmentById(R.id.snsFragmentContainer) as HtmlInfoFragment
        // Terms are shown as text: the text view holds the config string, and the web view's
        // scroll container is hidden.
        assertEquals(state.config["strings"].asJsonObject["sns_tos_GTC_html"].asString, page.requireView().findViewById<TextView>(R.id.textView).text.toString())
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.webScrollView).visibility)

        // Back closes the terms page before the next link is tapped.
        activity.onBackPressed()
        settle()
        activity.clickLink("privacy notice")
        page = status.childFragmentManager.findFragmentById(R.id.snsFragmentContainer) as HtmlInfoFragment
        // The shadow WebView records the last `loadDataWithBaseURL` call, so the loaded HTML can
        // be compared.
        val web = shadowOf(page.requireView().findViewById<WebView>(R.id.webView))
        assertEquals(state.config["requiredDocs"].asJsonObject["html"].asString, web.lastLoadDataWithBaseURL.data)
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.textScrollView).visibility)
    }

    @Test
    fun supportLinkListsTheConfiguredItems() {
        // Two items are configured, and the second one is built with hiddenText.
        SdkCore.supportItems = listOf(
            SupportItem("E-mail us", "support@example.com", type = SupportItem.Type.EMAIL, value = "support@example.com"),
            SupportItem("Internal", "hidden", hiddenText = "agent only"),
        )
        // The server's text wins over the bundled one.
        state.config["strings"].asJsonObject.addProperty("supportTitle", "Help desk")
        val activity = backend.launchApp().get()
        activity.clickLink("Contact support")
        val support = activity.screen() as SupportItemsFragment
        val items = support.requireView().findViewById<android.view.ViewGroup>(R.id.supportItems)
        assertEquals("Help desk", support.requireView().findViewById<TextView>(R.id.supportTitle).text.toString())
        // Only one row is shown for the two items; the item with hiddenText gets none.
        assertEquals(1, items.childCount)
        assertEquals("E-mail us", items.getChildAt(0).findViewById<TextView>(R.id.sns_item_title).text.toString())
        // Tapping the EMAIL item starts an activity whose data is a mailto URI built from the
        // item's value.
        items.getChildAt(0).performClick()
        assertEquals("mailto:support@example.com", shadowOf(activity).nextStartedActivity.data.toString())
    }

    @Test
    fun rejectedScreenButtonEndsTheSdkWithTheFailure() {
        // Collects every exception the SDK hands to the host's error handler.
        val errors = mutableListOf<Exception>()
        SdkCore.errorHandler = SdkCore.ErrorHandler { errors += it }
        // A token the server refuses: the config cannot load.
        val activity = backend.launchApp(token = "expired").get()
        // The config failure lands on the rejected screen.
        assertTrue(activity.screen() is RejectedFragment)
        // `single()` also proves that exactly one error reached the handler.
        assertEquals(401, (errors.single() as ApiException.HttpException).code)
        // The rejected screen's button finishes the activity with a Failure result.
        activity.findViewById<View>(R.id.action_button).performClick()
        settle()
        assertTrue(activity.isFinishing)
        assertTrue(activity.result() is SdkResult.Failure)
    }

    @Test
    fun closeEndsTheSdkWithAResult() {
        val activity = backend.launchApp().get()
        // Close finishes the activity at once, with no settle needed, and reports Cancelled.
        activity.findViewById<View>(R.id.sns_close_button).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(SdkResult.Cancelled, activity.result())
    }

    /**
     * Keys are copied to a list first, because removing from the JsonObject while iterating its
     * live key set would throw ConcurrentModificationException.
     */
    private fun clearDocuments() = state.docs.keySet().toList().forEach { state.docs.remove(it) }

    private fun View.row() = listOf(
        findViewById<TextView>(R.id.sns_item_title).text.toString(),
        findViewById<TextView>(R.id.sns_item_subtitle).text.toString(),
        getTag(R.id.sns_tag_icon_state),
    )

    // Taps the footer link with this text.
    private fun SNSAppActivity.clickLink(text: String) {
        // The footer text must be Spanned; `first` throws if no clickable span covers exactly the
        // given text.
        val footer = findViewById<TextView>(R.id.snsFooterView)
        val spanned = footer.text as Spanned
        val span = spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
            .first { spanned.substring(spanned.getSpanStart(it), spanned.getSpanEnd(it)) == text }
        // Calls the span's onClick directly with the footer as its view, then waits for the page
        // to open.
        span.onClick(footer)
        settle()
    }
}

