/*
 * Stand-in for the document camera (a device capture screen that this repository does not hold):
 * it hands the request on to the device's content picker (ACTION_GET_CONTENT, an image) and returns
 * the image chosen there, copied into the app's cache, as the picture of the requested document
 * type and side. Nothing chosen: cancelled.
 */
package com.ixrevan.sns.camera.photo.presentation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.ixrevan.sns.core.common.CommonSettings
import com.ixrevan.sns.core.data.model.DocumentResult
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import java.io.File

internal class SNSPhotoDocumentPickerActivity : AppCompatActivity() {

    private val pick = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        @Suppress("DEPRECATION")
        val type = requireNotNull(intent.getParcelableExtra<DocumentType>(EXTRA_DOC_TYPE))
        @Suppress("DEPRECATION")
        val side = intent.getSerializableExtra(EXTRA_SIDE) as IdentitySide
        if (uri != null) {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, DocumentResult(copyToCache(uri), type.value, side.value)))
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) pick.launch("image/*")
    }

    companion object {
        private const val EXTRA_DOC_TYPE = "doc_type"
        private const val EXTRA_SIDE = "side"
        const val EXTRA_RESULT = "DOCUMENT_RESULT"

        fun createIntent(
            context: Context,
            applicant: String?,
            docType: DocumentType,
            side: IdentitySide,
            settings: CommonSettings,
            forceCameraTypeChooser: Boolean,
        ): Intent = Intent(context, SNSPhotoDocumentPickerActivity::class.java)
            .putExtra(EXTRA_DOC_TYPE, docType)
            .putExtra(EXTRA_SIDE, side)
    }
}

/** A copy of the picked content in the cache, under the content's own name. */
internal fun Context.copyToCache(uri: Uri): File {
    val file = File(cacheDir, requireNotNull(uri.lastPathSegment).substringAfterLast('/'))
    requireNotNull(contentResolver.openInputStream(uri)).use { input -> file.outputStream().use { input.copyTo(it) } }
    return file
}
