package com.ixrevan.sns

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.ixrevan.sns.camera.photo.presentation.SNSPhotoDocumentPickerActivity
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Runs the capture stand-in (stubs/android) that the SDK started last, as the device would: [use]
 * works its screen, then its result goes back to the SDK.
 */
internal fun <T : Activity> SNSAppActivity.runStandIn(type: Class<T>, use: T.() -> Unit) {
    val request = shadowOf(this).nextStartedActivityForResult
    assertEquals(type.name, request.intent.component?.className)
    val standIn = Robolectric.buildActivity(type, request.intent).setup().get()
    standIn.use()
    shadowOf(this).receiveResult(request.intent, shadowOf(standIn).resultCode, shadowOf(standIn).resultIntent)
    settleSteps()
}

/**
 * settle(), again while the host shows its progress: a step's work (an upload) may pause between
 * its server calls, on a background thread.
 */
internal fun SNSAppActivity.settleSteps() {
    do settle() while (findViewById<View>(R.id.sns_progress).visibility == View.VISIBLE)
}

/** Answers the device's content picker, which the stand-in opened, with [file]; null cancels it. */
internal fun Activity.pickContent(file: File?) {
    val request = shadowOf(this).nextStartedActivityForResult
    shadowOf(this).receiveResult(request.intent, if (file == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, file?.let { Intent().setData(Uri.fromFile(it)) })
}

/** The document photo stand-in picks [file] (null: the applicant cancels). */
internal fun SNSAppActivity.pickPhoto(file: File?) = runStandIn(SNSPhotoDocumentPickerActivity::class.java) { pickContent(file) }
