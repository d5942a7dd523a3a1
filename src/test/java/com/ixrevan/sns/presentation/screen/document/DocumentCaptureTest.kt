package com.ixrevan.sns.presentation.screen.document

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixrevan.camera.selfie.with.document.presentation.SNSSelfieWithDocumentPickerActivity
import com.ixrevan.sns.R
import com.ixrevan.sns.StubBackend
import com.ixrevan.sns.camera.photo.presentation.SNSDocumentSelectorActivity
import com.ixrevan.sns.camera.photo.presentation.SNSPhotoDocumentPickerActivity
import com.ixrevan.sns.core.widget.SNSRotationImageView
import com.ixrevan.sns.launchApp
import com.ixrevan.sns.text
import com.ixrevan.sns.screen
import com.ixrevan.sns.pickContent
import com.ixrevan.sns.pickPhoto
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.status.StatusFragment
import com.ixrevan.sns.runStandIn
import com.ixrevan.sns.settleSteps
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
internal class DocumentCaptureTest {

    @get:Rule
    val backend = StubBackend()

    /**
     * A JUnit rule that gives each test its own folder for the generated pictures and deletes it
     * afterwards.
     */
    @get:Rule
    val files = TemporaryFolder()

    private val state get() = backend.server.state

    @Test
    fun idDocumentOfTheSelectedTypeIsTurnedAsConfirmedAndUploadedSideBySide() {
        val app = openIdentity("DEU", "ID_CARD")
        app.pickPhoto(picture("front.png", 600, 400, Color.WHITE))
        val preview = app.findViewById<SNSRotationImageView>(R.id.sns_recSteps_image)
        // The preview shows the picture at its picked width of 600 before any turn.
        assertEquals(600, (preview.drawable as BitmapDrawable).bitmap.width)
        // Turning right once sets the preview to 90 degrees.
        app.findViewById<View>(R.id.sns_imgRotateRight).performClick()
        assertEquals(90, preview.getRotationDegrees())
        app.click(R.id.sns_rec_steps_primary_button)

        // Uploaded turned as confirmed: 400 wide.
        val front = BitmapFactory.decodeByteArray(state.images["img-2"], 0, state.images["img-2"]!!.size)
        // 600 by 400 turned 90 degrees gives 400 wide by 600 high, so the turn is applied to the
        // uploaded bytes.
        assertEquals(listOf(400, 600), listOf(front.width, front.height))
        // Answering yes to the back-side question asks for a second picture.
        assertEquals("Does the document have a back side?", app.answerDialog(DialogInterface.BUTTON_POSITIVE))
        app.pickPhoto(picture("back.png", 600, 400, Color.WHITE))
        app.click(R.id.sns_rec_steps_primary_button)

        // Each image's metadata is kept under the document's result, keyed by image id, with type,
        // country and side.
        val images = state.docs.getAsJsonObject("IDENTITY").getAsJsonObject("result")
        assertEquals(
            listOf("ID_CARD DEU FRONT_SIDE", "ID_CARD DEU BACK_SIDE"),
            listOf("img-2", "img-3").map { images.getAsJsonObject(it).let { i -> "${i.str("idDocType")} ${i.str("country")} ${i.str("idDocSubType")}" } },
        )
        assertTrue(app.screen() is StatusFragment)
        val row = app.findViewById<RecyclerView>(R.id.snsRecyclerView).getChildAt(0)
        assertEquals("Under review", row.findViewById<TextView>(R.id.sns_item_subtitle).text.toString())
    }

    @Test
    fun serverWarningShowsTheSheetRetakeAsksAgainAcceptContinues() {
        val app = openIdentity("GBR", "PASSPORT")
        app.pickPhoto(picture("small.png", 300, 200, Color.WHITE))
        // The step's main text names the chosen document type.
        assertEquals("Passport", app.text(R.id.sns_rec_steps_main_text))
        app.click(R.id.sns_rec_steps_primary_button)
        val sheet = app.findViewById<View>(R.id.sns_doc_layout_bottom_sheet_options)
        // The server's warning about the small picture opens the bottom sheet expanded, with a
        // retake button.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).state)
        assertEquals("Identity document: the picture is too small to read.", app.text(R.id.sns_bottom_sheet_message))
        assertEquals("Take it again", app.text(R.id.sns_bottom_sheet_primary_btn))

        // Taking it again hides the sheet and asks the picker for a new picture.
        app.click(R.id.sns_bottom_sheet_primary_btn)
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).state)
        app.pickPhoto(picture("dark.png", 600, 400, Color.BLACK))
        app.click(R.id.sns_rec_steps_primary_button)
        // The black picture draws a different warning into the same sheet.
        assertEquals("Identity document: the picture is too dark.", app.text(R.id.sns_bottom_sheet_message))
        // This time the primary button leads on to the back-side question instead of another
        // picker.
        app.click(R.id.sns_bottom_sheet_primary_btn)
        assertEquals("Does the document have a back side?", app.answerDialog(DialogInterface.BUTTON_NEGATIVE))
        assertTrue(app.screen() is StatusFragment)
        // One image held before the test plus both warned uploads makes 3, so warned pictures stay
        // stored on the server.
        assertEquals(3, state.images.size)
    }

    @Test
    fun cancelledPickerLeavesTheStep() {
        val app = openIdentity("GBR", "PASSPORT")
        // A null pick acts as a cancelled picker: the step closes, and the image count stays at
        // the one held before.
        app.pickPhoto(null)
        assertTrue(app.screen() is StatusFragment)
        assertEquals(1, state.images.size)
    }

    @Test
    fun selfieAndVideoSelfieUploadThroughTheirUseCases() {
        // With the identity approved, Continue opens the selfie step.
        state.docs.getAsJsonObject("IDENTITY").add("review", JsonParser.parseString("""{"reviewAnswer":"GREEN"}"""))
        val controller = backend.launchApp()
        val app = controller.get()
        fun selfie(file: File, phrase: String) {
            app.click(R.id.snsPrimaryButton)
            app.runStandIn(SNSSelfieWithDocumentPickerActivity::class.java) {
                this.phrase.setText(phrase)
                choose.performClick()
                pickContent(file)
            }
        }
        // An empty phrase with a PNG is sent as a photo selfie.
        selfie(picture("selfie.png", 600, 400, Color.WHITE), "")
        app.click(R.id.sns_rec_steps_primary_button)
        // The review turns the selfie down; the applicant sends a video selfie instead.
        state.docs.getAsJsonObject("SELFIE").add("review", JsonParser.parseString("""{"reviewAnswer":"RED"}"""))
        // The reload picks up the rejected selfie, so Continue opens that step again.
        controller.pause().resume()
        app.settleSteps()
        // A non-empty phrase with a video file is sent as VIDEO_SELFIE, carrying the phrase.
        selfie(files.newFile("selfie.mp4").apply { writeText("recording") }, "I am Jane Doe")

        val images = state.docs.getAsJsonObject("SELFIE").getAsJsonObject("result")
        // The photo selfie has no phrase key, so `str` gives null.
        assertEquals("SELFIE selfie.png null", images.getAsJsonObject("img-2").let { "${it.str("idDocType")} ${it.str("fileName")} ${it.str("videoSelfiePhrase")}" })
        assertEquals("VIDEO_SELFIE selfie.mp4 I am Jane Doe", images.getAsJsonObject("img-3").let { "${it.str("idDocType")} ${it.str("fileName")} ${it.str("videoSelfiePhrase")}" })
        assertTrue(app.screen() is StatusFragment)
    }

    // Continue opens the rejected identity document; the selector stand-in is answered with the choice.
    private fun openIdentity(country: String, idDocType: String): SNSAppActivity {
        val app = backend.launchApp().get()
        app.click(R.id.snsPrimaryButton)
        app.runStandIn(SNSDocumentSelectorActivity::class.java) {
            this.country.setText(country)
            this.idDocType.setText(idDocType)
            select.performClick()
        }
        return app
    }

    // A picture with a red top left corner.
    private fun picture(name: String, width: Int, height: Int, color: Int): File {
        // The picture is filled with the color, then a 50 by 50 red square is drawn from the
        // origin.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        for (x in 0 until 50) for (y in 0 until 50) bitmap.setPixel(x, y, Color.RED)
        // PNG is lossless, so the quality argument does not change the pixels.
        return files.newFile(name).apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    private fun SNSAppActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        settleSteps()
    }

    // Answers the latest dialog with the button; returns its title.
    private fun SNSAppActivity.answerDialog(button: Int): String {
        // The newest dialog must be an AlertDialog with a title, or the cast or `!!` fails.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val title = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
        dialog.getButton(button).performClick()
        settleSteps()
        return title
    }

    /**
     * Returns null for a missing key; a JSON null value would throw in `asString` instead.
     */
    private fun JsonObject.str(key: String) = get(key)?.asString
}
