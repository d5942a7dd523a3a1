/*
 * Wires the face camera to the view model and turns the view model's state and success events into
 * screen changes or an end of the step. The view model gets a new FaceCamera, a SegmentStore and a
 * LivenessProcessor on the session URL, plus the stored applicant id. The camera is opened per
 * view and closed in onDestroyView. The session is started only when there is no saved state.
 */
package com.ixrevan.sns.prooface.presentation

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ixrevan.sns.R
import com.ixrevan.sns.core.common.NavigationHost
import com.ixrevan.sns.core.common.SdkCallbacks
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.FinishReason
import com.ixrevan.sns.core.data.model.FinishResult
import com.ixrevan.sns.core.data.model.SdkError
import com.ixrevan.sns.core.domain.SendLogUseCase
import com.ixrevan.sns.core.ui.BaseViewModelFragment
import com.ixrevan.sns.prooface.camera.FaceCamera
import com.ixrevan.sns.prooface.service.LivenessProcessor
import com.ixrevan.sns.prooface.service.SegmentStore

/**
 * The liveness step: the front camera's frames go to [SNSLiveness3dFaceViewModel], which streams
 * them to the server, and the screen shows where the session stands. The server's answer ends the
 * step; a failure or a cancel ends the SDK.
 */
internal class SNSLiveness3dFaceFragment : BaseViewModelFragment<SNSLiveness3dFaceViewModel>() {

    override val layoutId = R.layout.sns_fragment_liveness

    override val viewModel: SNSLiveness3dFaceViewModel by viewModels {
        viewModelFactory {
            // The initializer runs once per view model, so the helpers built here live as long as
            // the view model rather than the view.
            initializer {
                val locator = serviceLocator
                SNSLiveness3dFaceViewModel(
                    FaceCamera(),
                    locator.gson,
                    SegmentStore(),
                    LivenessProcessor(locator.httpClient, locator.session.url, locator.gson),
                    locator.storage,
                    locator.localRepository,
                    locator.storage.getApplicantId(),
                    SendLogUseCase(locator),
                )
            }
        }
    }

    /**
     * Read from the arguments on each access; the non-null assertion throws if the fragment was
     * made without newInstance.
     */
    @Suppress("DEPRECATION")
    private val document: Document get() = requireArguments().getParcelable(ARG_DOCUMENT)!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val status = view.findViewById<TextView>(R.id.sns_liveness_status)
        // Started and Completed update the status text, and Completed also shows its blurred last
        // image. SessionResult ends the step with the document; other states leave the screen as
        // it is.
        viewModel.viewState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is SNSLiveness3dFaceViewModel.ViewState.Started -> status.text = getLocalizedText(R.string.sns_liveness_started)
                is SNSLiveness3dFaceViewModel.ViewState.Completed -> {
                    view.findViewById<ImageView>(R.id.sns_liveness_image).setImageBitmap(state.blurredLastImage)
                    status.text = getLocalizedText(R.string.sns_liveness_completed)
                }
                is SNSLiveness3dFaceViewModel.ViewState.SessionResult -> finishWithDocument(document)
                else -> {}
            }
        }
        // Only a FinishResult in the event is acted on, and only once; any other content is
        // ignored.
        viewModel.successEvent.observe(viewLifecycleOwner) { event ->
            (event.getContentIfNotHandled() as? FinishResult)?.let { finish(it) }
        }
        // Each frame and its face data go to onFrame for as long as this view exists.
        FaceCamera.open { frame, face -> viewModel.onFrame(frame, face) }
        // Started only on the fragment's first creation, not when its view is rebuilt from a saved
        // state.
        if (savedInstanceState == null) viewModel.start(null, null, serviceLocator.session.accessToken)
    }

    override fun onDestroyView() {
        // Closed before super, so no frame arrives while the view is being torn down.
        FaceCamera.close()
        super.onDestroyView()
    }

    override fun onCloseRequested() {
        // Closing goes through the view model instead of closing the host directly.
        viewModel.cancel()
    }

    private fun finish(result: FinishResult) {
        // Both FinishResult kinds carry a reason. An Error or Failure reason reports its exception
        // to the host's SdkCallbacks, and any other reason closes the NavigationHost. If the
        // activity implements neither interface, nothing happens.
        val reason = when (result) {
            is FinishResult.Finished -> result.reason
            is FinishResult.ActionFinished -> result.reason
        }
        when (reason) {
            is FinishReason.Error -> (activity as? SdkCallbacks)?.onError(SdkError.Failure(reason.exception))
            is FinishReason.Failure -> (activity as? SdkCallbacks)?.onError(SdkError.Failure(reason.exception))
            else -> (activity as? NavigationHost)?.close()
        }
    }

    companion object {
        private const val ARG_DOCUMENT = "document"

        /**
         * This document is the one finishWithDocument hands back on SessionResult.
         */
        fun newInstance(document: Document) = SNSLiveness3dFaceFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_DOCUMENT, document) }
        }
    }
}
