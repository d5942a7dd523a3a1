/*
 * Shows the common document preview by pairing the shared DocumentSelectionFragment with a
 * CommonDocumentPreviewViewModel. newInstance stores the Document under ARGS_DOCUMENT, and the
 * factory passes those arguments on as default saved state for the view model.
 */
package com.ixrevan.sns.presentation.screen.document.preview

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.presentation.screen.document.picker.DocumentSelectionFragment
import com.ixrevan.sns.presentation.screen.preview.BaseScreenViewModel
import android.os.Bundle

internal class CommonDocumentPreviewFragment : DocumentSelectionFragment<CommonDocumentPreviewViewModel>() {

    override val viewModel: CommonDocumentPreviewViewModel by viewModels {
        CommonDocumentPreviewViewModelFactory(this, serviceLocator, arguments)
    }

    companion object {
        fun newInstance(document: Document): Fragment = CommonDocumentPreviewFragment().apply {
            arguments = Bundle().apply {
                putParcelable(BaseScreenViewModel.ARGS_DOCUMENT, document)
            }
        }
    }
}
