/*
 * Base fragment for a document-capture step that turns view-model LiveData into UI and picker
 * launches. A photo or selfie capture request is either launched at once or handed to the hosting
 * PickerHost activity to choose a camera type. It is then launched through pickerObserver, and the
 * returned DocumentResult goes back to viewModel.onDocumentPicked. The fragment also shows a
 * preview with rotation buttons, a yes/no confirmation dialog and the NFC hand-off. A document
 * warning opens a bottom sheet whose buttons hide it again and report the choice to the view
 * model. The bottom sheet's behavior is assigned in onViewCreated before the view lifecycle
 * starts, so LiveData callbacks that expand the sheet run after it exists.
 */
package com.ixrevan.sns.presentation.screen.document.picker

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.OneShotPreDrawListener
import androidx.transition.TransitionManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ixrevan.camera.selfie.with.document.presentation.SNSSelfieWithDocumentPickerActivity
import com.ixrevan.nfc.NfcScanner
import com.ixrevan.sns.camera.photo.presentation.SNSPhotoDocumentPickerActivity
import com.ixrevan.sns.core.android.PickerLifecycleObserver
import com.ixrevan.sns.core.common.NfcResult
import com.ixrevan.sns.core.common.PickerHost
import com.ixrevan.sns.core.common.colorize
import com.ixrevan.sns.core.common.nfcStatus
import com.ixrevan.sns.core.data.model.DocumentResult
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.data.model.getTitle
import com.ixrevan.sns.core.data.model.toDocumentType
import com.ixrevan.sns.core.domain.camera.model.CaptureTypes
import com.ixrevan.sns.core.widget.SNSRotationImageView
import com.ixrevan.sns.core.ui.BaseViewModelFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import timber.log.Timber
import com.ixrevan.sns.R.layout as LayoutIds
import com.ixrevan.sns.R.id as R_id
import com.ixrevan.sns.R.string as R_string

/**
 * Subclasses supply a concrete BaseDocumentViewModel; every observer and click handler here talks
 * to that view model only through the members shown.
 */
internal abstract class DocumentSelectionFragment<VM : BaseDocumentViewModel> : BaseViewModelFragment<VM>() {

    /**
     * Created and registered in onViewCreated; forwardPhotoResult and forwardSelfieResult launch
     * through it with the same request keys.
     */
    private lateinit var pickerObserver: PickerLifecycleObserver

    override val layoutId: Int
        get() = LayoutIds.sns_fragment_documents

    /**
     * Set in setupBottomSheet and read by collapseSheet, the show*Options methods and both layout
     * runnables, which also write its peekHeight.
     */
    lateinit var behavior: BottomSheetBehavior<ViewGroup>

    /**
     * Each of these getters looks the view up again on every access and yields null once the
     * fragment has no view, so the safe calls that use them do nothing then.
     */
    private val rotationImageView: SNSRotationImageView?
        get() = view?.findViewById<SNSRotationImageView>(R_id.sns_recSteps_image)

    private val primaryButton: Button?
        get() = view?.findViewById<Button>(R_id.sns_rec_steps_primary_button)

    private val secondaryButton: Button?
        get() = view?.findViewById<Button>(R_id.sns_rec_steps_secondary_button)

    private val contentGroup: Group?
        get() = view?.findViewById<Group>(R_id.content_group)

    private val hintView: TextView?
        get() = view?.findViewById<TextView>(R_id.sns_recStepsHint)

    private val subtitleView: TextView?
        get() = view?.findViewById<TextView>(R_id.sns_rec_steps_second_text)

    private val titleView: TextView?
        get() = view?.findViewById<TextView>(R_id.sns_rec_steps_main_text)

    private val sheetContainer: ViewGroup?
        get() = view?.findViewById<ViewGroup>(R_id.sns_doc_layout_bottom_sheet_options)

    /**
     * Forwards true to the view model; the listener keeps a reference to the fragment so it can
     * reach viewModel when the dialog button is pressed.
     */
    private class PositiveClickListener(private val fragment: DocumentSelectionFragment<*>) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            fragment.viewModel.onConfirmDialogResult(true)
        }
    }

    /**
     * Same as the positive listener but reports false, so the view model receives one boolean per
     * dialog answer.
     */
    private class NegativeClickListener(private val fragment: DocumentSelectionFragment<*>) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            fragment.viewModel.onConfirmDialogResult(false)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Uses the activity's result registry. Results arrive through the onResult lambdas below,
        // keyed by the request constants.
        pickerObserver = PickerLifecycleObserver(requireActivity().activityResultRegistry)
        // The result intent may be null. In that case, or when the extra is absent, null is passed
        // to onDocumentPicked.
        pickerObserver.register(
            PickerLifecycleObserver.Request(
                REQUEST_PHOTO_DOCUMENT_PICKER,
                intentProducer = { Intent(context, SNSPhotoDocumentPickerActivity::class.java).apply { putExtras(it) } },
                onResult = { result ->
                    val documentResult = result?.getParcelableExtra<DocumentResult>(EXTRA_DOCUMENT_RESULT)
                    viewModel.onDocumentPicked(documentResult)
                },
            ),
        )
        // Same handling as the photo picker, so both capture paths report to onDocumentPicked in
        // the same way.
        pickerObserver.register(
            PickerLifecycleObserver.Request(
                REQUEST_SELFIE_WITH_DOCUMENT_PICKER,
                intentProducer = { Intent(context, SNSSelfieWithDocumentPickerActivity::class.java).apply { putExtras(it) } },
                onResult = { result ->
                    val documentResult = result?.getParcelableExtra<DocumentResult>(EXTRA_DOCUMENT_RESULT)
                    viewModel.onDocumentPicked(documentResult)
                },
            ),
        )
        // Attached to the fragment lifecycle, not the view lifecycle, so the observer follows the
        // fragment's own start and stop.
        lifecycle.addObserver(pickerObserver)

        // The boolean from showPreview switches the preview layout on or off.
        viewModel.showPreview.observe(viewLifecycleOwner) { loading ->
            applyLoadingState(loading)
        }
        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            setLoading(loading)
        }
        // The dialog opens only when the event still has unhandled content and the fragment is
        // attached. A second delivery of the same event therefore shows nothing.
        viewModel.showConfirmDialog.observe(viewLifecycleOwner) { event ->
            if (event?.getContentIfNotHandled() != null && isAdded) {
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle(getLocalizedText(R_string.sns_dialogTitle))
                    .setPositiveButton(getLocalizedText(R_string.sns_dialogYes), PositiveClickListener(this))
                    .setNegativeButton(getLocalizedText(R_string.sns_dialogNo), NegativeClickListener(this))
                    .show()
            }
        }
        // The current preview is cleared before any capture. Without PickerHost the camera-type
        // route stops here, and nothing is launched.
        viewModel.takePhoto.observe(viewLifecycleOwner) { event ->
            val captureRequest = event?.getContentIfNotHandled()
                ?: return@observe
            rotationImageView?.clearImage()
            if (captureRequest.launchDirectly) {
                forwardPhotoResult(captureRequest)
            } else {
                val pickerHost = (activity as? PickerHost) ?: return@observe
                pickerHost.chooseCameraType(
                    idDocType = captureRequest.document.type.value,
                    kind =
                        when (captureRequest.side) {
                            // Only the back side maps to SCAN_BACKSIDE; the front side and any
                            // other side value use SCAN_FRONTSIDE.
                            IdentitySide.Back -> CaptureTypes.Kind.SCAN_BACKSIDE
                            else -> CaptureTypes.Kind.SCAN_FRONTSIDE
                        }.value,
                    forceCameraTypeChooser = captureRequest.forceCameraTypeChooser,
                ) { forwardPhotoResult(captureRequest) }
            }
        }
        // Selfie requests follow the photo path but always use the PHOTOSELFIE kind and do not
        // clear the preview image.
        viewModel.takeSelfie.observe(viewLifecycleOwner) { event ->
            val selfieResult = event?.getContentIfNotHandled()
                ?: return@observe
            if (selfieResult.launchDirectly) {
                forwardSelfieResult(selfieResult)
            } else {
                val pickerHost = (activity as? PickerHost) ?: return@observe
                pickerHost.chooseCameraType(
                    idDocType = selfieResult.document.type.value,
                    kind = CaptureTypes.Kind.PHOTOSELFIE.value,
                    forceCameraTypeChooser = selfieResult.forceCameraTypeChooser,
                ) { forwardSelfieResult(selfieResult) }
            }
        }
        // A null preview passes a null bitmap with rotation 0.
        viewModel.previewImage.observe(viewLifecycleOwner) { value ->
            rotationImageView?.setImageBitmapWithRotation(
                bitmap = value?.bitmap,
                rotation = value?.rotation ?: 0,
            )
        }
        // Both rotate buttons start hidden and only become visible while canRotate is true.
        // INVISIBLE keeps their layout space.
        val btnRotateLeft = view.findViewById<ImageButton>(R_id.sns_imgRotateLeft)
        val btnRotateRight = view.findViewById<ImageButton>(R_id.sns_imgRotateRight)
        btnRotateLeft?.visibility = View.INVISIBLE
        btnRotateRight?.visibility = View.INVISIBLE
        btnRotateLeft?.setOnClickListener { rotationImageView?.rotateLeft() }
        btnRotateRight?.setOnClickListener { rotationImageView?.rotateRight() }
        viewModel.canRotate.observe(viewLifecycleOwner) { canRotate ->
            btnRotateLeft?.visibility = if (!canRotate) View.INVISIBLE else View.VISIBLE
            btnRotateRight?.visibility = if (!canRotate) View.INVISIBLE else View.VISIBLE
        }
        // The hint stays hidden until a document warning arrives; collapseSheet and
        // applyLoadingState hide it again.
        hintView?.visibility = View.GONE
        // The warning text has its "{docTypes}" placeholder replaced by one title per document
        // type on separate lines. For example, two types give two lines under the message. A null
        // warning or a missing context leaves the screen unchanged.
        viewModel.documentWarning.observe(viewLifecycleOwner) { value ->
            val c = context ?: return@observe
            if (value == null) return@observe
            val docTypes =
                value
                    .message
                    .toString()
                    .replace(
                        "{docTypes}",
                        value
                            .docTypes
                            .map { it.toDocumentType().getTitle(c) }
                            .joinToString("\n"),
                    )
            // canContinue chooses between the one-button accept sheet and the two-button retry
            // sheet.
            if (value.canContinue) {
                showAcceptOptions(docTypes)
            } else {
                showRetryOptions(docTypes)
            }
            hintView?.run {
                visibility = View.VISIBLE
                text = value.hint.toDocumentType().getTitle(context)
            }
            // The preview texts and buttons become INVISIBLE, not GONE, so the layout keeps their
            // space while the sheet and hint are shown.
            titleView?.visibility = View.INVISIBLE
            subtitleView?.visibility = View.INVISIBLE
            primaryButton?.visibility = View.INVISIBLE
            secondaryButton?.visibility = View.INVISIBLE
        }
        setupBottomSheet()
        // NFC scanning starts through the host only when nfcStatus reports Success. Any other
        // status, including a null one from a missing context, finishes with the document and
        // resets NfcScanner instead.
        viewModel.nfcData.observe(viewLifecycleOwner) { nfcData ->
            val nfcResult = context?.nfcStatus()
            Timber.tag("ExampleNfc").d("NFC message: ${nfcResult?.message}")
            if (nfcResult is NfcResult.Success) {
                (activity as? PickerHost)?.startNfcScan(nfcData)
            } else {
                finishWithDocument(nfcData.document)
                if (nfcResult is NfcResult.Error) {
                    Timber.tag("ExampleNfc").e(nfcResult.error, "NFC Error")
                }
                NfcScanner.reset()
            }
        }
        // Every change of the highlight flag recolors both title views.
        viewModel.titleHighlighted.observe(viewLifecycleOwner) {
            refreshLabels()
        }
    }


    /**
     * Sets the sheet title, attaches the state callback and starts the sheet hidden.
     */
    private fun setupBottomSheet() {
        sheetContainer?.findViewById<TextView>(R_id.sns_bs_title)?.text = getLocalizedText(R_string.sns_drag_sheet_title)

        behavior =
            BottomSheetBehavior.from(sheetContainer ?: return)
                .apply {
                    addBottomSheetCallback(
                        object : BottomSheetBehavior.BottomSheetCallback() {
                            override fun onSlide(
                                bottomSheet: View,
                                slideOffset: Float,
                            ) {
                                // no-op
                            }

                            override fun onStateChanged(
                                bottomSheet: View,
                                newState: Int,
                            ) {
                                // An expanded sheet cannot be swiped away. The only way back to
                                // hidden is collapseSheet.
                                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                                    behavior.isHideable = false
                                }
                            }
                        },
                    )
                }
        // The sheet starts hidden; only a document warning expands it.
        collapseSheet()
    }

    /**
     * isHideable = true is always set before STATE_HIDDEN is requested. The expanded-state callback
     * passes false, so every hide starts again from this pair.
     */
    private fun collapseSheet() {
        behavior.isHideable = true
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        hintView?.visibility = View.GONE
    }

    /**
     * Fills the sheet for a warning the user may continue past: message, a single OK button and no
     * secondary button.
     */
    private fun showAcceptOptions(docTypes: CharSequence) {
        sheetContainer?.findViewById<TextView>(R_id.sns_bottom_sheet_message)?.run {
            text = docTypes
            visibility = View.VISIBLE
        }
        sheetContainer?.findViewById<Button>(R_id.sns_bottom_sheet_primary_btn)?.run {
            text = getLocalizedText(R_string.sns_bottom_sheet_action_ok)
            setOnClickListener { onAcceptClicked() }
        }
        sheetContainer?.findViewById<Button>(R_id.sns_bottom_sheet_secondary_btn)?.visibility = View.GONE
        // The runnable runs once just before the next draw, when the sheet and message heights are
        // measured, so the peek height uses real sizes.
        sheetContainer?.run { OneShotPreDrawListener.add(this, SheetLayoutRunnable(this, this@DocumentSelectionFragment)) }
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Subclasses may override this to change the preview's main title.
     */
    open  fun getDefaultText() : CharSequence {
        return getLocalizedText(R_string.sns_choose_type)
    }

    /**
     * Fills the sheet for a warning that blocks continuing: retry retakes the capture, and cancel
     * closes the sheet.
     */
    private fun showRetryOptions(docTypes: CharSequence) {
        sheetContainer?.findViewById<TextView>(R_id.sns_bottom_sheet_message)?.run {
            text = docTypes
            visibility = View.VISIBLE
        }
        sheetContainer?.findViewById<Button>(R_id.sns_bottom_sheet_primary_btn)?.run {
            text = getLocalizedText(R_string.sns_bottom_sheet_action_retry)
            setOnClickListener { onRetakeClicked() }
        }
        sheetContainer?.findViewById<Button>(R_id.sns_bottom_sheet_secondary_btn)?.run {
            text = getLocalizedText(R_string.sns_bottom_sheet_action_cancel)
            setOnClickListener { onCloseClicked() }
            visibility = View.VISIBLE
        }
        sheetContainer?.run { OneShotPreDrawListener.add(this, SheetLayoutRunnableAlt(this, this@DocumentSelectionFragment)) }
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Every sheet button hides the sheet before informing the view model.
     */
    private fun onAcceptClicked() {
        collapseSheet()
        viewModel.onWarningAccepted()
    }

    private fun onRetakeClicked() {
        collapseSheet()
        viewModel.onRetakeRequested()
    }

    /**
     * Cancel reports the same result to the view model as accepting the warning.
     */
    private fun onCloseClicked() {
        collapseSheet()
        viewModel.onWarningAccepted()
    }

    /**
     * Both the sheet title and the header title are colored from the same flag; a null value
     * counts as not highlighted.
     */
    private fun refreshLabels() {
        sheetContainer?.findViewById<TextView>(R_id.sns_bs_title)?.run { colorize(viewModel.titleHighlighted.value == true) }
        requireView().findViewById<ViewGroup>(R_id.header_layout)?.findViewById<View>(R_id.sns_bs_title)?.run { colorize(viewModel.titleHighlighted.value == true) }
    }

    /**
     * The parameter carries the showPreview value. When true, the preview texts and buttons
     * appear; when false, they are hidden and the image is cleared. The visibility changes inside
     * the sheet container are animated.
     */
    private fun applyLoadingState(loading: Boolean) {
        sheetContainer?.run { TransitionManager.beginDelayedTransition(this) }
        contentGroup?.visibility = if (loading) View.VISIBLE else View.GONE
        refreshLabels()
        hintView?.visibility = View.GONE
        if (loading) {
            titleView?.run {
                visibility = View.VISIBLE
                text = getDefaultText()
            }
            subtitleView?.run {
                visibility = View.VISIBLE
                text = getLocalizedText(R_string.sns_rec_step_last_title)
            }
            primaryButton?.run {
                text = getLocalizedText(R_string.sns_rec_step_confirm)
                setOnClickListener { submitRotation(this) }
                // The confirm button stays hidden while a document warning value is present.
                visibility =
                    if (viewModel.documentWarning.value == null) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            }
            // This block sets only the text and click action of the skip button, so its visibility
            // is whatever earlier code left, for example INVISIBLE after a warning.
            secondaryButton?.run {
                text = getLocalizedText(R_string.sns_rec_step_skip)
                setOnClickListener { skipRotation(this) }
            }
        } else {
            titleView?.visibility = View.GONE
            subtitleView?.visibility = View.GONE
            primaryButton?.visibility = View.GONE
            secondaryButton?.visibility = View.GONE
            rotationImageView?.clearImage()
        }
    }

    private fun skipRotation(view: View?) {
        viewModel.onRotationSkipped()
    }

    /**
     * Sends the image view's current rotation in degrees; nothing is sent when the image view is
     * absent.
     */
    private fun submitRotation(view: View?) {
        rotationImageView?.run {
            viewModel.onRotationConfirmed(getRotationDegrees())
        }
    }

    /**
     * Progress is shown only through a PickerHost activity; for any other activity this does
     * nothing.
     */
    private fun setLoading(loading: Boolean) {
        val pickerHost = (activity as? PickerHost) ?: return
        pickerHost.showProgress(loading)
    }

    /**
     * Launches only while the fragment is attached. It passes the side and the chooser flag, which
     * the selfie launch does not.
     */
    private fun forwardPhotoResult(captureRequest: BaseDocumentViewModel.CaptureRequest) {
        if (isAdded) {
            pickerObserver.launch(
                REQUEST_PHOTO_DOCUMENT_PICKER,
                SNSPhotoDocumentPickerActivity.createIntent(
                    requireContext(),
                    captureRequest.applicant,
                    captureRequest.document.type,
                    captureRequest.side,
                    captureRequest.settings,
                    captureRequest.forceCameraTypeChooser,
                ),
            )
        }
    }

    /**
     * Guards on context rather than isAdded and passes no side or chooser flag.
     */
    private fun forwardSelfieResult(captureRequest: BaseDocumentViewModel.CaptureRequest) {
        if (context != null) {
            pickerObserver.launch(
                REQUEST_SELFIE_WITH_DOCUMENT_PICKER,
                SNSSelfieWithDocumentPickerActivity.createIntent(
                    requireContext(),
                    captureRequest.applicant,
                    captureRequest.document.type,
                    captureRequest.settings,
                ),
            )
        }
    }

    // Once the sheet is laid out, passes its height minus the message height to the behavior.
    private class SheetLayoutRunnable(
        private val view: View,
        private val fragment: DocumentSelectionFragment<*>,
    ) : Runnable {

        override fun run() {
            val shiftY = fragment.sheetContainer?.findViewById<TextView>(R_id.sns_bottom_sheet_message)?.height ?: 0
            // A 600 px container with a 200 px message gives a 400 px peek height. A missing
            // message counts as 0, and a missing container gives 0.
            fragment.behavior.peekHeight = fragment.sheetContainer?.height?.minus(shiftY) ?: 0
        }
    }

    /**
     * Performs the same peek-height calculation for the retry sheet.
     */
    private class SheetLayoutRunnableAlt(
        private val view: View,
        private val fragment: DocumentSelectionFragment<*>,
    ) : Runnable {
        override fun run() {
            val shiftY = fragment.sheetContainer?.findViewById<TextView>(R_id.sns_bottom_sheet_message)?.height ?: 0

            fragment.behavior.peekHeight = fragment.sheetContainer?.height?.minus(shiftY) ?: 0
        }
    }

    /**
     * Each request key must be the same in register and launch. The extra key names the
     * DocumentResult read from each picker result.
     */
    companion object {
        private const val REQUEST_PHOTO_DOCUMENT_PICKER = "request_photo_document_picker"
        private const val REQUEST_SELFIE_WITH_DOCUMENT_PICKER = "request_selfie_with_document_picker"
        private const val EXTRA_DOCUMENT_RESULT = "DOCUMENT_RESULT"
    }
}
