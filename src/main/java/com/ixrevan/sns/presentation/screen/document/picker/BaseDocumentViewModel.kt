package com.ixrevan.sns.presentation.screen.document.picker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.domain.upload.UploadDocumentImagesUseCase
import app.domain.upload.UploadDocumentVideoSelfieUseCase
import com.google.gson.Gson
import com.ixrevan.sns.core.common.CommonSettings
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentResult
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.data.model.NfcData
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.domain.ApplicantDataService
import com.ixrevan.sns.core.domain.ApplicantRepository
import com.ixrevan.sns.core.domain.SendLogUseCase
import com.ixrevan.sns.core.domain.model.Result
import com.ixrevan.sns.core.viewmodel.Event
import com.ixrevan.sns.core.viewmodel.SingleLiveEvent
import com.ixrevan.sns.presentation.screen.preview.BaseScreenViewModel
import java.io.File
import kotlinx.coroutines.launch

/**
 * One document's capture step: asks for a picture of each side (a selfie for a selfie step), shows
 * it for rotation, uploads it as confirmed, and hands the server's warnings to the screen. Once the
 * pictures are in, the document may go on to an NFC reading.
 */
internal abstract class BaseDocumentViewModel(
    applicantDataService: ApplicantDataService,
    applicantRepository: ApplicantRepository,
    savedStateHandle: SavedStateHandle,
    configRepository: ConfigRepository,
    private val uploadDocumentImagesUseCase: UploadDocumentImagesUseCase,
    private val uploadDocumentVideoSelfieUseCase: UploadDocumentVideoSelfieUseCase,
    sendLogUseCase: SendLogUseCase,
    gson: Gson,
    private val commonSettings: CommonSettings,
) : BaseScreenViewModel(savedStateHandle, applicantDataService, applicantRepository, configRepository) {

    /** What a capture activity is asked to take: [document] as it is captured (its type and country), one [side]. */
    data class CaptureRequest(
        val document: Document,
        val side: IdentitySide,
        val applicant: String?,
        val settings: CommonSettings,
        val forceCameraTypeChooser: Boolean,
        val launchDirectly: Boolean,
    )

    data class PreviewImage(val bitmap: Bitmap?, val rotation: Int)

    /** A warning of the server about an upload; [message] may name [docTypes] as "{docTypes}", [hint] is a type. */
    data class DocumentWarning(
        val message: CharSequence,
        val docTypes: List<String>,
        val hint: String,
        val canContinue: Boolean,
    )

    private val preview = MutableLiveData(false)
    val showPreview: LiveData<Boolean> get() = preview

    private val confirmDialog = SingleLiveEvent<Event<Any>>()
    /** Asks whether the document has a back side. */
    val showConfirmDialog: LiveData<Event<Any>> get() = confirmDialog

    private val photoRequest = SingleLiveEvent<Event<CaptureRequest>>()
    val takePhoto: LiveData<Event<CaptureRequest>> get() = photoRequest

    private val selfieRequest = SingleLiveEvent<Event<CaptureRequest>>()
    val takeSelfie: LiveData<Event<CaptureRequest>> get() = selfieRequest

    private val image = MutableLiveData<PreviewImage?>()
    val previewImage: LiveData<PreviewImage?> get() = image

    private val rotatable = MutableLiveData(false)
    val canRotate: LiveData<Boolean> get() = rotatable

    private val warning = MutableLiveData<DocumentWarning?>()
    val documentWarning: LiveData<DocumentWarning?> get() = warning

    private val nfc = SingleLiveEvent<NfcData>()
    val nfcData: LiveData<NfcData> get() = nfc

    private val highlighted = MutableLiveData(false)
    val titleHighlighted: LiveData<Boolean> get() = highlighted

    private var lastRequest: CaptureRequest? = null
    private var picked: DocumentResult? = null

    private val isSelfie get() = selectedDocument().type == DocumentType.SELFIE

    override fun onDataLoaded(refresh: Boolean) {
        if (!refresh) capture(selectedDocument(), IdentitySide.Front)
    }

    /** Asks for a picture of [document]'s [side]: a photo, or a selfie for a selfie step. */
    protected fun capture(document: Document, side: IdentitySide, launchDirectly: Boolean = false) {
        val request = CaptureRequest(document, side, applicantId(), commonSettings, false, launchDirectly)
        lastRequest = request
        preview.value = false
        (if (isSelfie) selfieRequest else photoRequest).value = Event(request)
    }

    /** A picture to confirm; a recording goes up as it is; none ends the step. */
    fun onDocumentPicked(result: DocumentResult?) {
        picked = result
        when {
            result == null -> finish()
            result.phrase != null -> upload(result, 0)
            else -> {
                image.value = PreviewImage(result.file.decodeBitmap(), 0)
                rotatable.value = true
                preview.value = true
            }
        }
    }

    fun onRotationConfirmed(angle: Int) {
        picked?.let { upload(it, angle) }
    }

    fun onRotationSkipped() = onRotationConfirmed(0)

    fun onConfirmDialogResult(hasBackSide: Boolean) {
        val request = lastRequest
        if (hasBackSide && request != null) capture(request.document, IdentitySide.Back, request.launchDirectly) else done()
    }

    fun onWarningAccepted() {
        clearWarning()
        next()
    }

    fun onRetakeRequested() {
        clearWarning()
        lastRequest?.let { capture(it.document, it.side, it.launchDirectly) }
    }

    private fun upload(result: DocumentResult, angle: Int) {
        val request = lastRequest ?: return
        viewModelScope.launch {
            loading.value = true
            val phrase = result.phrase
            val answer = if (phrase != null) {
                uploadDocumentVideoSelfieUseCase.execute(
                    UploadDocumentVideoSelfieUseCase.UploadVideoSelfieParams(selectedDocument(), result.file, phrase)
                )
            } else {
                uploadDocumentImagesUseCase.execute(
                    UploadDocumentImagesUseCase.UploadImagesParams(selectedDocument(), request.document.country, listOf(result.rotated(angle)))
                )
            }
            loading.value = false
            when (answer) {
                is Result.Failure -> errorEvent.value = Event(answer.exception)
                is Result.Success -> answer.data.firstNotNullOfOrNull { it.warnings?.firstOrNull() }?.let { warn(it) } ?: next()
            }
        }
    }

    private fun warn(remote: RemoteIdDoc.Warning) {
        warning.value = DocumentWarning(
            remote.message.orEmpty(),
            remote.docTypes.orEmpty(),
            remote.hint.orEmpty(),
            remote.canContinue == true,
        )
        highlighted.value = true
    }

    private fun clearWarning() {
        warning.value = null
        highlighted.value = false
    }

    // After a document's front side, the applicant says whether there is a back side to take.
    private fun next() {
        if (!isSelfie && lastRequest?.side == IdentitySide.Front) confirmDialog.value = Event(Any()) else done()
    }

    private fun done() {
        if (isSelfie) finish() else nfc.value = NfcData(selectedDocument())
    }

    // The picture as the applicant turned it (clockwise degrees), written beside the original.
    private fun DocumentResult.rotated(angle: Int): DocumentResult {
        if (angle % 360 == 0) return this
        val source = file.decodeBitmap() ?: return this
        val turned = Bitmap.createBitmap(source, 0, 0, source.width, source.height, Matrix().apply { setRotate(angle.toFloat()) }, true)
        val target = File(file.parentFile, "rotated-${file.name}")
        val format = if (file.extension.equals("png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        target.outputStream().use { turned.compress(format, 95, it) }
        return copy(file = target)
    }

    // Null when the file is no image.
    private fun File.decodeBitmap(): Bitmap? = inputStream().use { BitmapFactory.decodeStream(it) }
}
