package com.ixrevan.sns.presentation.screen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.domain.upload.UploadRepository
import com.ixrevan.sns.R
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.NavigationHost
import com.ixrevan.sns.core.common.PickerHost
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.common.SdkCallbacks
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.NfcData
import com.ixrevan.sns.core.data.model.SdkError
import com.ixrevan.sns.core.data.model.SdkResult
import com.ixrevan.sns.core.di.DependencyProvider
import com.ixrevan.sns.core.domain.usecase.mapError
import com.ixrevan.sns.core.ui.BaseViewModelFragment
import com.ixrevan.sns.presentation.screen.applicantdata.ApplicantDataFragment
import com.ixrevan.sns.presentation.screen.document.picker2.DocumentPickerFragment
import com.ixrevan.sns.presentation.screen.document.preview.CommonDocumentPreviewFragment
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireFragment
import com.ixrevan.sns.presentation.screen.rejected.ui.RejectedFragment
import com.ixrevan.sns.presentation.screen.sendverification.SendVerificationFragment
import com.ixrevan.sns.presentation.screen.sendverification.ValidationIdentifierType
import com.ixrevan.sns.prooface.presentation.SNSLiveness3dFaceFragment
import com.ixrevan.sns.presentation.screen.status.StatusFragment
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The SDK's start and the host of its screens. The Intent carries the session; the activity loads
 * the session's config, hands its texts, error texts and terms to the ServiceLocator, and shows the
 * applicant's status screen, from which each document opens its step. It ends with an [SdkResult]
 * in [EXTRA_RESULT].
 */
internal class SNSAppActivity : AppCompatActivity(), DependencyProvider, NavigationHost, PickerHost, SdkCallbacks {

    override lateinit var serviceLocator: ServiceLocator
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        val session = requireNotNull(intent.getParcelableExtra<SNSSession>(EXTRA_SESSION)) { "No session in the Intent" }
        serviceLocator = ServiceLocator.getOrCreate(this, session)
        SdkCore.init(this)
        if (SdkCore.isDebug && Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sns_activity_app)
        findViewById<View>(R.id.sns_close_button).setOnClickListener {
            (currentScreen() as? BaseViewModelFragment<*>)?.onCloseRequested() ?: close()
        }
        if (savedInstanceState == null) start()
    }

    // The config names the applicant (its id is stored on load), so every screen comes after it.
    private fun start() {
        showProgress(true)
        lifecycleScope.launch {
            val root: Fragment = try {
                val config = serviceLocator.localRepository.getConfig(null)
                serviceLocator.strings = config.strings.orEmpty()
                serviceLocator.errorCodeMaps = mapOf("errorCodes" to config.errorCodes.orEmpty())
                serviceLocator.requiredDocs = config.requiredDocs
                StatusFragment.create()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e, "The config is not loaded")
                RejectedFragment.newInstance(SdkError.Failure(mapError(serviceLocator.localRepository, e)))
            }
            showProgress(false)
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, root).commit()
        }
    }

    private fun currentScreen(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

    /** Opens the step of the document's type over the status screen. */
    fun showDocument(document: Document) {
        val step: Fragment? = when (document.type) {
            DocumentType.IDENTITY -> DocumentPickerFragment.newInstance(document)
            DocumentType.SELFIE -> CommonDocumentPreviewFragment.newInstance(document)
            DocumentType.QUESTIONNAIRE -> QuestionnaireFragment.newInstance(document)
            DocumentType.LIVENESS -> SNSLiveness3dFaceFragment.newInstance(document)
            DocumentType.PHONE_VERIFICATION -> SendVerificationFragment.newInstance(ValidationIdentifierType.PHONE)
            DocumentType.EMAIL_VERIFICATION -> SendVerificationFragment.newInstance(ValidationIdentifierType.EMAIL)
            DocumentType.APPLICANT_DATA -> ApplicantDataFragment.newInstance(document)
            else -> null
        }
        if (step == null) {
            Timber.w("No step for the document type ${document.type.value}")
            return
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, step)
            .addToBackStack(null)
            .commit()
    }

    /** Opens the first document that is not submitted yet or was rejected; with none left, the SDK ends. */
    override fun continueFlow() {
        showProgress(true)
        lifecycleScope.launch {
            val applicant = UploadRepository(serviceLocator).getApplicant(false)
            showProgress(false)
            applicant.onSuccess { data ->
                data.documents.firstOrNull { !it.isSubmitted() || it.isRejected() }?.let { showDocument(it) } ?: close()
            }.onFailure {
                Timber.e(it, "The applicant is not loaded")
                (currentScreen() as? BaseViewModelFragment<*>)?.showError(it)
            }
        }
    }

    /** Back to a fresh status screen, which loads the applicant again. */
    fun closeScreen() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, StatusFragment.create()).commit()
    }

    /** Ends the SDK with [result]. */
    fun finishWithResult(result: SdkResult) {
        Timber.d("The SDK ends with $result")
        setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, result))
        finish()
    }

    /** Ends the SDK with the current screen's result, or as cancelled. */
    override fun close() {
        finishWithResult((currentScreen() as? BaseViewModelFragment<*>)?.result ?: SdkResult.Cancelled)
    }

    override fun onError(error: SdkError) {
        finishWithResult(if (error is SdkError.Failure) SdkResult.Failure(error.error) else SdkResult.Cancelled)
    }

    // Serves Back for the activity and for screens: a page shown inside the screen, then the
    // screens over the status screen, then the SDK itself.
    override fun onBackPressed() {
        val pages = currentScreen()?.childFragmentManager
        when {
            pages != null && pages.backStackEntryCount > 0 -> pages.popBackStack()
            supportFragmentManager.backStackEntryCount > 0 -> supportFragmentManager.popBackStack()
            else -> close()
        }
    }

    override fun showProgress(show: Boolean) {
        findViewById<View>(R.id.sns_progress).visibility = if (show) View.VISIBLE else View.GONE
    }

    // The module has one camera path, so there is nothing to choose.
    override fun chooseCameraType(idDocType: String, kind: String, forceCameraTypeChooser: Boolean, onChosen: () -> Unit) {
        onChosen()
    }

    // There is no NFC reader in the module: the document's step ends as it is.
    override fun startNfcScan(nfcData: NfcData) {
        closeScreen()
    }

    companion object {
        const val EXTRA_SESSION = "sns_session"
        const val EXTRA_RESULT = "sns_result"

        fun newIntent(context: Context, session: SNSSession): Intent =
            Intent(context, SNSAppActivity::class.java).putExtra(EXTRA_SESSION, session)
    }
}
