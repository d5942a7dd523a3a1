/*
 * Stand-in for the selfie camera and video selfie recorder (device capture screens that this
 * repository does not hold): a text field for the phrase read in a recording and a button that
 * hands on to the device's content picker (ACTION_GET_CONTENT: an image, or a video when a phrase
 * is given). It returns the content chosen there, copied into the app's cache, with the phrase.
 * Nothing chosen: cancelled.
 */
package com.ixrevan.camera.selfie.with.document.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.ixrevan.sns.camera.photo.presentation.SNSPhotoDocumentPickerActivity
import com.ixrevan.sns.camera.photo.presentation.copyToCache
import com.ixrevan.sns.core.common.CommonSettings
import com.ixrevan.sns.core.data.model.DocumentResult
import com.ixrevan.sns.core.data.model.DocumentType

internal class SNSSelfieWithDocumentPickerActivity : AppCompatActivity() {

    lateinit var phrase: EditText
    lateinit var choose: Button

    private val pick = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        @Suppress("DEPRECATION")
        val type = requireNotNull(intent.getParcelableExtra<DocumentType>(EXTRA_DOC_TYPE))
        if (uri != null) {
            val result = DocumentResult(copyToCache(uri), type.value, phrase = phrase.text.toString().ifBlank { null })
            setResult(RESULT_OK, Intent().putExtra(SNSPhotoDocumentPickerActivity.EXTRA_RESULT, result))
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        phrase = EditText(this).apply { hint = "Phrase read (a video selfie only)" }
        choose = Button(this).apply {
            text = "Choose the selfie"
            setOnClickListener { pick.launch(if (phrase.text.isBlank()) "image/*" else "video/*") }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(phrase)
            addView(choose)
        })
    }

    companion object {
        private const val EXTRA_DOC_TYPE = "doc_type"

        fun createIntent(context: Context, applicant: String?, docType: DocumentType, settings: CommonSettings): Intent =
            Intent(context, SNSSelfieWithDocumentPickerActivity::class.java).putExtra(EXTRA_DOC_TYPE, docType)
    }
}
