/*
 * Runs a 3D face liveness capture. Camera frames go through the frame processor, and each
 * processed frame becomes an encrypted segment that is built on one background thread and sent
 * through the liveness processor. Server events come back through a single callback. start()
 * connects and starts capture. A Finished event sets the current segment, which opens the frame
 * gate in onFrame; Action, Failure, NetworkError, Idle and Reset events set it back to zero.
 * Results reach the screen as view states and as finish events built by finishWithReason. The
 * session key, the current and required segments and the pending session are shared between the
 * main-thread callback and the segment thread.
 */
package com.ixrevan.sns.prooface.presentation

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.media.ExifInterface
import android.os.Build
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.ixrevan.sns.core.SNSActionResult
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.common.BlurUtils
import com.ixrevan.sns.core.common.ImageConverter
import com.ixrevan.sns.core.common.applyOrientation
import com.ixrevan.sns.core.common.getDeviceName
import com.ixrevan.sns.core.data.model.AppException
import com.ixrevan.sns.core.data.model.FinishReason
import com.ixrevan.sns.core.data.model.FinishResult
import com.ixrevan.sns.core.data.model.FlowActionType
import com.ixrevan.sns.core.data.model.LogType
import com.ixrevan.sns.core.data.model.ReviewAnswerType
import com.ixrevan.sns.core.data.model.SdkError
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.data.model.isDownscaleEnabled
import com.ixrevan.sns.core.domain.FrameProcessor
import com.ixrevan.sns.core.domain.SendLogUseCase
import com.ixrevan.sns.core.viewmodel.Event
import com.ixrevan.sns.core.viewmodel.SettingsViewModel
import com.ixrevan.sns.core.data.source.info.SdkInfoProvider
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.prooface.data.ApplicantSession
import com.ixrevan.sns.prooface.data.FaceInfo
import com.ixrevan.sns.prooface.data.FaceSessionResult
import com.ixrevan.sns.prooface.data.SegmentMetadata
import com.ixrevan.sns.prooface.data.segmentMessageOf
import com.ixrevan.sns.prooface.service.LivenessProcessor
import com.ixrevan.sns.prooface.service.SegmentCipher
import com.ixrevan.sns.prooface.service.SegmentStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.concurrent.Executors
import timber.log.Timber

internal class SNSLiveness3dFaceViewModel(
    private val captureController: FrameProcessor,
    private val gson: Gson,
    private val segmentStore: SegmentStore,
    private val livenessProcessor: LivenessProcessor,
    private val sessionRepository: SdkInfoProvider,
    private val configRepository: ConfigRepository,
    private val applicantId: String?,
    private val logger: SendLogUseCase,
) : SettingsViewModel(configRepository) {

    companion object {
        /**
         * Formats the timestamp in each segment's metadata in the device's default time zone. Only
         * the segment pipeline uses it, and that pipeline runs on one thread.
         */
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    }

    /**
     * States the screen observes. Started carries true after a Finished event that did not skip
     * calibration, and false after a Yellow status.
     */
    sealed class ViewState {
        data class Started(val calibrationEnabled: Boolean) : ViewState()
        data class SessionResult(val session: FaceSessionResult?) : ViewState()
        data class Progress(val progress: Float) : ViewState()
        data class Completed(val blurredLastImage: Bitmap?) : ViewState()
        data class Calibration(val value: Float): ViewState()
        data class EndCalibration(val value: Float): ViewState()
        object Stopped : ViewState()
    }

    /**
     * Commands for the screen, published through action.
     */
    sealed class ViewAction {
        object Idle : ViewAction()
        class Preview(val rectF: RectF) : ViewAction()
        class Frame(val rectF: RectF) : ViewAction()
        object Reset: ViewAction()
    }

    /**
     * Client description put into every segment's metadata. It combines the Android release with
     * the host app's package name, version name and version code.
     */
    private val sdkInfo: String =
        "msdk2 / 1.19.7 (Android ${Build.VERSION.RELEASE}) - App ${SdkCore.packageName} ${SdkCore.versionName} / ${SdkCore.versionCode}"

    /**
     * Session details that ride along with the first segment sent after the session becomes ready.
     * Null means there is nothing left to send.
     */
    private var pendingSession: ApplicantSession? = null

    /**
     * Receives every error passed to handleError, each wrapped as a one-shot event.
     */
    private val resultLiveData = MutableLiveData<Event<SdkError>>()

    /**
     * Processed frame, crop size and face rectangle as JSON. onFrame fills it and the pipeline in
     * init drains it. With no replay or buffer, emit suspends until the collector takes the value.
     */
    private val segmentFlow = MutableSharedFlow<Triple<FrameProcessor.Frame, FrameProcessor.FrameSize, String>>()

    private val actionLiveData = MutableLiveData<ViewAction>()
    val action: LiveData<ViewAction>
        get() = actionLiveData

    private val viewStateLiveData = MutableLiveData<ViewState>()
    val viewState: LiveData<ViewState>
        get() = viewStateLiveData

    // Set from the remote config: scale segments wider than 720 px down before sending
    private var downscaleImages: Boolean = false

    /**
     * Handles every server event on the main thread. Each event first cancels and clears both
     * timers, whatever its type.
     */
    private val captureCallback = object : LivenessProcessor.Callback {
        override fun onEvent(event: LivenessProcessor.Event) {
            timeoutTimer?.cancel()
            timeoutTimer = null

            captureTimer?.cancel()
            captureTimer = null

            when (event) {
                is LivenessProcessor.Event.Finished -> {
                    // A non-zero segment number opens capture in onFrame and the segment pipeline.
                    // A missing session gives 0, which keeps capture closed.
                    currentSegment = event.session?.segment ?: 0
                    lastSegmentTime = 0
                    // The new key goes to the segment store, and its Base64 form is kept so the
                    // pipeline can derive the per-segment key from it. If updateKey throws, the
                    // previous Base64 key stays in use.
                    event.session?.key?.let {
                        try {
                            segmentStore.updateKey(it)
                            sessionKeyBase64 = it
                        } catch (e: Exception) {
                            sendLog(e)
                            Timber.e(e)
                        }
                    }
                    // Unless the server says to skip calibration, an empty session is queued so it
                    // is ready to go with a segment. When calibration is skipped, loading ends
                    // here and a session is built with create().
                    val hasPendingData = event.session?.skipCalibration != true
                    pendingSession = if (hasPendingData) {
                        ApplicantSession(
                            applicantId = null, segments = arrayListOf()
                        )
                    } else {
                        loading.value = false
                        ApplicantSession.create()
                    }

                    viewStateLiveData.value = ViewState.Started(hasPendingData)
                }

                is LivenessProcessor.Event.Action -> {
                    // Capture stops before the result is handed to the host or the screen.
                    currentSegment = 0

                    // The host's handler sees the action and the answer only when this screen was
                    // started for an action. A Cancel reply ends the flow and suppresses the
                    // SessionResult state. If the handler throws, the error is logged and the flow
                    // continues to SessionResult.
                    val actionId = actionId
                    if (actionId != null) {
                        try {
                            val resultHandler =
                                SdkCore.actionResultHandler
                            val result = resultHandler?.onActionResult(
                                actionId,
                                actionType ?: "",
                                event.session?.answer,
                                event.session?.ignored == true
                            )
                            if (result == SNSActionResult.Cancel) {
                                finishWithReason(
                                    reason = FinishReason.ActionCancelled, event.session?.answer
                                )
                                return
                            }
                        } catch (exception: Exception) {
                            Timber.w("Error while calling action result handler")
                            sendLog(exception)
                        }
                    }

                    viewStateLiveData.value = ViewState.SessionResult(event.session)
                }

                is LivenessProcessor.Event.Ignored -> {}

                is LivenessProcessor.Event.Failure -> {
                    currentSegment = 0
                    // The failure is wrapped as an API error, reported as the finish reason, and
                    // also sent to the log.
                    val exception = AppException.ApiException(event.exception as Exception)
                    finishWithReason(FinishReason.Error(exception), null)
                    sendLog(exception)
                }

                LivenessProcessor.Event.NetworkError -> {
                    currentSegment = 0
                    finishWithReason(FinishReason.Error(IOException()), null)
                }

                LivenessProcessor.Event.Idle -> {
                    currentSegment = 0
                }

                is LivenessProcessor.Event.Status -> {
                    // A Yellow answer restarts capture without calibration; its session names the segment
                    // whose image the completion shows.
                    if (event.session?.answer == ReviewAnswerType.Yellow.value) {
                        // From now on, the segment whose number matches is decoded and blurred for
                        // the completion screen.
                        requiredSegment = event.session?.segment ?: 0
                        viewStateLiveData.value = ViewState.Started(false)
                    }
                }

                is LivenessProcessor.Event.Reset -> {
                    currentSegment = 0
                    // The image may be null if no segment matched requiredSegment.
                    viewStateLiveData.value = ViewState.Completed(blurredLastImage)
                }
            }
        }
    }

    /**
     * Sent in every segment's metadata. start() sets it.
     */
    private var sessionToken = ""

    /**
     * Zero means the server is not taking segments. Frames are ignored and half-built segments are
     * dropped.
     */
    private var currentSegment = 0
    /**
     * Int.MAX_VALUE means no segment matches until a Yellow status sets a real number.
     */
    private var requiredSegment = Int.MAX_VALUE
    private var lastSegmentTime = 0L
    /**
     * start() sets this to 100 ms ahead. onFrame drops earlier frames.
     */
    private var nextCaptureTime = 0L

    /**
     * Base64 session key from the last Finished event. Its first 8 bytes seed the segment key.
     */
    private var sessionKeyBase64 = ""

    private var actionId: String? = null

    private var actionType: String? = null

    private var captureTimer: Timer? = null

    private var timeoutTimer: Timer? = null

    private var captureJob: Job? = null

    private var blurredLastImage: Bitmap? = null

    private var isFinished = false

    private var calibrationEnabled: Boolean = false

    /**
     * A single thread keeps segments in the order they were emitted and keeps their processing off
     * the main thread.
     */
    private val segmentDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    init {
        // The pipeline runs for the life of the view model. Segments are built one at a time and
        // passed on to livenessProcessor.send.
        viewModelScope.launch(segmentDispatcher) {
            segmentFlow.transform { (frame, frameSize, faceData) ->
                if (currentSegment != 0) {
                    // The seed is the first 8 bytes of the decoded session key, read as a
                    // big-endian long. If the key cannot be decoded or is shorter than 8 bytes, a
                    // random seed is used instead.
                    val key = try {
                        val seed = ByteBuffer.wrap(Base64.decode(sessionKeyBase64, Base64.NO_WRAP)).getLong(0)
                        SegmentCipher.generateKey(seed)
                    } catch (e: Exception) {
                        sendLog(e)
                        Timber.e(e)
                        SegmentCipher.generateKey(SecureRandom().nextLong())
                    }
                    // The key's first byte and its first 8 bytes as a long are both passed to
                    // SegmentCipher.encrypt for the metadata and the image.
                    val keyByte = key[0]
                    val keySeed = ByteBuffer.wrap(key).getLong(0)

                    val jpeg = ImageConverter.toJpeg(frame, 92)
                    val segmentImage = try {
                        // Downscales to 720 px wide and keeps the aspect ratio. For example,
                        // 1280×720 gives scale 1.78 and a 720×405 result, re-encoded at quality
                        // 92. Any error falls back to the unscaled JPEG.
                        if (downscaleImages && jpeg.width > 720f) {
                            val bitmap = BitmapFactory.decodeStream(ByteArrayInputStream(jpeg.bytes))
                            val scale = bitmap.width / 720f
                            val scaledBitmap = Bitmap.createScaledBitmap(
                                bitmap,
                                (bitmap.width / scale).toInt(),
                                (bitmap.height / scale).toInt(),
                                true
                            )
                            val stream = ByteArrayOutputStream()
                            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 92, stream)
                            val scaled = FrameProcessor.EncodedFrame(scaledBitmap.width, scaledBitmap.height, stream.toByteArray())
                            bitmap.recycle()
                            scaledBitmap.recycle()
                            scaled
                        } else {
                            jpeg
                        }
                    } catch (e: Exception) {
                        Timber.w("segment scaling error: $e")
                        sendLog(e)
                        jpeg
                    }

                    // Only the segment named by a Yellow status is kept. It is flipped
                    // horizontally, shrunk to one eighth (720×1280 becomes 90×160) and blurred.
                    // Throwable is caught, so a decoding or memory error does not stop the segment
                    // from being sent.
                    if (requiredSegment == currentSegment) {
                        val imageBytes = segmentImage.bytes
                        try {
                            val bitmap = BitmapFactory.decodeStream(ByteArrayInputStream(imageBytes)).applyOrientation(ExifInterface.ORIENTATION_FLIP_HORIZONTAL)
                            val smallBitmap = Bitmap.createScaledBitmap(
                                bitmap,
                                (bitmap.width / 8f).toInt(),
                                (bitmap.height / 8f).toInt(),
                                true
                            )
                            blurredLastImage = BlurUtils.blur(smallBitmap, 20, true)
                            bitmap.recycle()
                        } catch (e: Throwable) {
                            sendLog(e)
                        }
                    }

                    // The session is attached only once isReady holds. Until then it stays queued
                    // and later segments check again.
                    val session = pendingSession?.takeIf { it.isReady }
                    val metadata = gson.toJson(
                        SegmentMetadata(
                            sdkInfo,
                            sessionToken,
                            getDeviceName(),
                            frameSize.width,
                            frameSize.height,
                            "user",
                            timestamp = DATE_FORMAT.format(Calendar.getInstance().time),
                            imageWidth = frame.width,
                            imageHeight = frame.height,
                            face = FaceInfo(faceData),
                            session = session
                        )
                    ).toByteArray(Charsets.UTF_8)
                    // The pending session is sent only once
                    if (pendingSession?.isReady == true) {
                        pendingSession = null
                    }

                    // Length-prefixed encrypted metadata followed by the encrypted image
                    val encryptedMetadata = SegmentCipher.encrypt(metadata, 0, metadata.size, keyByte, keySeed)
                    val encryptedImage = SegmentCipher.encrypt(segmentImage.bytes, 0, segmentImage.bytes.size, keyByte, keySeed)
                    // Layout is a 4-byte big-endian length, the metadata, another 4-byte length,
                    // then the image. For example, 300 and 50,000 encrypted bytes make a
                    // 50,308-byte buffer. The whole buffer is then encrypted again with the
                    // segment key and Base64-encoded without line breaks.
                    val buffer = ByteBuffer.allocate(encryptedMetadata.size + encryptedImage.size + 4 + 4)
                    buffer.putInt(encryptedMetadata.size)
                    buffer.put(encryptedMetadata)
                    buffer.putInt(encryptedImage.size)
                    buffer.put(encryptedImage)
                    val message = segmentMessageOf(
                        Base64.encodeToString(segmentStore.encrypt(buffer.array(), key), Base64.NO_WRAP)
                    )
                    // Checked again because the main-thread callback may have stopped capture
                    // while this segment was being built. Such a segment is never sent.
                    if (currentSegment != 0) {
                        emit(message)
                    }
                }
            }.collect {
                livenessProcessor.send(it)
            }
        }

        viewModelScope.launch {
            // Any error reading the config leaves downscaling off.
            downscaleImages = try {
                configRepository.getConfig(applicantId).isDownscaleEnabled(gson)
            } catch (e: Exception) {
                false
            }
        }
    }

    override fun handleError(error: SdkError) {
        super.handleError(error)
        // Also publishes the error to resultLiveData, after the base handling.
        resultLiveData.value = Event(error)
    }

    /**
     * Without an action ID, the screen just finishes with the reason. With one, the SDK state is
     * first set to ActionCompleted with the parsed action type, which falls back to
     * FaceEnrollment, and the reason. The result then carries the raw actionType string and the
     * code. Either way, the result is posted as a one-shot success event.
     */
    fun finishWithReason(reason: FinishReason, code: String?) {
        viewModelScope.launch {
            val actionId = actionId
            val result = if (actionId.isNullOrEmpty()) {
                FinishResult.Finished(reason)
            } else {
                val actionType = FlowActionType.fromValue(actionType) ?: FlowActionType.FaceEnrollment
                configRepository.setState(
                    SNSSDKState.ActionCompleted(
                        actionId,
                        actionType,
                        code,
                        mapOf(
                            "reason" to reason
                        )
                    )
                )
                FinishResult.ActionFinished(actionId, this@SNSLiveness3dFaceViewModel.actionType, reason, code)
            }

            successEvent.value = Event(result)
        }
    }

    fun postError(exception: Exception) {
        // postValue lets this be called from a background thread.
        errorEvent.postValue(Event(exception))
    }

    /**
     * Stores the session token and action details, then connects the liveness processor and starts
     * the camera processing. Capture waits 100 ms and then waits for a Finished event to set a
     * segment.
     */
    fun start(actionId: String?, actionType: String?, sessionToken: String) {
        // Emulator detection by build properties
        val isEmulator = (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
            Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.startsWith("unknown") ||
            Build.HARDWARE.contains("goldfish") ||
            Build.HARDWARE.contains("ranchu") ||
            Build.MODEL.contains("google_sdk") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built") ||
            Build.MANUFACTURER.contains("Genymotion") ||
            Build.PRODUCT.contains("sdk_google") ||
            Build.PRODUCT.contains("google_sdk") ||
            Build.PRODUCT.contains("sdk") ||
            Build.PRODUCT.contains("sdk_x86") ||
            Build.PRODUCT.contains("vbox86p") ||
            Build.PRODUCT.contains("emulator") ||
            Build.PRODUCT.contains("simulator")
        if (isEmulator) {
            finishWithReason(FinishReason.Failure(IllegalArgumentException("Can't run on emulator")), null)
        }
        loading.value = true

        this.sessionToken = sessionToken
        this.actionId = actionId
        this.actionType = actionType

        // The retry count is reset and the callback is set before connect() is called.
        livenessProcessor.retryCount = 0
        livenessProcessor.callback = captureCallback
        livenessProcessor.connect()
        captureController.start()
        nextCaptureTime = System.currentTimeMillis() + 100
    }

    private fun sendLog(exception: Throwable) {
        // NonCancellable lets the log be sent even after the view model's scope is cancelled, for
        // example in onCleared.
        viewModelScope.launch(NonCancellable) {
            logger.execute(SendLogUseCase.SendLogParams(LogType.Error, exception, exception.message))
        }
    }

    fun cancel() {
        // A user cancel, reported without a code.
        finishWithReason(FinishReason.Cancelled, null)
    }

    /**
     * A camera frame and where the face is in it. It goes to the frame processor only while the
     * server takes segments and not before nextCaptureTime; a processed frame becomes a segment.
     */
    fun onFrame(frame: FrameProcessor.Frame, face: RectF) {
        if (currentSegment == 0 || System.currentTimeMillis() < nextCaptureTime) return
        captureController.processFrame(face, frame.width, frame.height, frame.format, frame.rotation, frame.data) { result ->
            if (result is FrameProcessor.FrameResult.Processed) {
                // The triple's order matches the destructuring in the pipeline in init. The emit
                // is launched because it suspends until the collector takes the value.
                viewModelScope.launch { segmentFlow.emit(Triple(result.frame, result.crop, gson.toJson(result.rect))) }
            }
        }
    }

    override fun onCleared() {
        // start() opened both; nothing uses them after the screen.
        livenessProcessor.disconnect()
        captureController.stop()
        // Shuts down the executor thread behind the segment pipeline.
        segmentDispatcher.close()
    }
}
