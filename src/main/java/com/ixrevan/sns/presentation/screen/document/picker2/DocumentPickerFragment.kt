/*
 * Opens a document selector activity whenever the view model emits a picker event, then hands the
 * chosen country and ID document type back to the view model. In onViewCreated, a
 * PickerLifecycleObserver is built on the host activity's result registry and given the
 * "request_document_selector" request, which builds the selector intent from extras and parses its
 * result; the observer is then tied to the view lifecycle. Each picker event launches that same
 * key with arguments built from the session, country and type. A complete result also records the
 * type so getDefaultText can show its title.
 */
package com.ixrevan.sns.presentation.screen.document.picker2

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.camera.photo.presentation.SNSDocumentSelectorActivity
import com.ixrevan.sns.core.android.PickerLifecycleObserver
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.getTitle
import com.ixrevan.sns.core.data.model.toDocumentType
import com.ixrevan.sns.presentation.screen.document.picker.DocumentSelectionFragment
import com.ixrevan.sns.presentation.screen.preview.BaseScreenViewModel
import timber.log.Timber

internal class DocumentPickerFragment : DocumentSelectionFragment<DocumentPickerViewModel>() {

    override val viewModel: DocumentPickerViewModel by viewModels {
        DocumentPickerViewModelFactory(this, serviceLocator, arguments)
    }

    /**
     * Set only when a result carries both extras; as a plain field it is not saved in instance
     * state, so it is null again after the fragment is recreated.
     */
    private var selectedIdDocType: String? = null

    /**
     * Assigned in onViewCreated before pickerEvents is observed, so every launch finds it
     * initialised.
     */
    private lateinit var selectorObserver: PickerLifecycleObserver

    companion object {
        fun newInstance(document: Document): Fragment = DocumentPickerFragment().apply {
            arguments = Bundle().apply {
                putParcelable(BaseScreenViewModel.ARGS_DOCUMENT, document)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        selectorObserver = PickerLifecycleObserver(requireActivity().activityResultRegistry)
        selectorObserver.register(
            PickerLifecycleObserver.Request(
                requestKey = "request_document_selector",
                intentProducer = { extras: Bundle ->
                    Intent(context, SNSDocumentSelectorActivity::class.java).apply {
                        putExtras(extras)
                    }
                },
                onResult = { intent: Intent? ->
                    if (intent != null) {
                        val sCountry = intent.getStringExtra("result_selected_country")
                        val sIdDocType = intent.getStringExtra("result_selected_id_doc_type")
                        Timber.d("Document selected: $sCountry $sIdDocType")
                        // Both extras must be present; if either is missing, or the result intent
                        // itself is null, the view model is told the selection failed.
                        if (sCountry != null && sIdDocType != null) {
                            selectedIdDocType = sIdDocType
                            viewModel.onDocumentSelected(sCountry, sIdDocType)
                        } else {
                            viewModel.onSelectionFailed(true)
                        }
                    } else {
                        viewModel.onSelectionFailed(true)
                    }
                }
            )
        )
        // Ties the observer to the view lifecycle, as it is made anew with each view.
        viewLifecycleOwner.lifecycle.addObserver(selectorObserver)

        viewModel.pickerEvents.observe(viewLifecycleOwner) {
            // Only content that has not yet been handled starts the selector.
            it?.getContentIfNotHandled()?.let {
                // The key must match the one registered above or the launch has no request to run.
                selectorObserver.launch(
                    requestKey = "request_document_selector",
                    extras = SNSDocumentSelectorActivity.createArguments(
                        serviceLocator.session,
                        it.country,
                        it.idDocType
                    )
                )
            }
        }
    }

    // Title of the selected document type, falling back to the default text
    override fun getDefaultText(): CharSequence {
        // With no recorded type, for example before any result arrives, this falls through to the
        // base class text.
        return selectedIdDocType?.let {
            it.toDocumentType().getTitle(requireContext())
        } ?: super.getDefaultText()
    }
}
