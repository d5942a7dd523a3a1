/*
 * Stand-in for the document type selector (a screen that this repository does not hold): two text
 * fields, the country (ISO 3) and the id-document type (e.g. PASSPORT), filled with what the SDK
 * preset, and a button that returns them as typed. Back: cancelled.
 */
package com.ixrevan.sns.camera.photo.presentation

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.ixrevan.sns.core.common.SNSSession

internal class SNSDocumentSelectorActivity : AppCompatActivity() {

    lateinit var country: EditText
    lateinit var idDocType: EditText
    lateinit var select: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        country = EditText(this).apply { hint = "Country"; setText(intent.getStringExtra(ARG_COUNTRY)) }
        idDocType = EditText(this).apply { hint = "Document type"; setText(intent.getStringExtra(ARG_ID_DOC_TYPE)) }
        select = Button(this).apply {
            text = "Select"
            setOnClickListener {
                setResult(
                    RESULT_OK,
                    Intent()
                        .putExtra("result_selected_country", country.text.toString())
                        .putExtra("result_selected_id_doc_type", idDocType.text.toString()),
                )
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            listOf(country, idDocType, select).forEach { addView(it) }
        })
    }

    companion object {
        private const val ARG_COUNTRY = "country"
        private const val ARG_ID_DOC_TYPE = "id_doc_type"

        fun createArguments(session: SNSSession, country: String?, idDocType: String?): Bundle =
            bundleOf(ARG_COUNTRY to country, ARG_ID_DOC_TYPE to idDocType)
    }
}
