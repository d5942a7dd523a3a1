/*
 * Sends check-code and resend-code requests on viewModelScope and publishes each outcome to
 * LiveData, with successes and failures going to separate streams. requestCodeResponse is
 * lateinit, and the owning fragment must assign it before anything reads it.
 */
package com.ixrevan.sns.presentation.screen.sendverification

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.form.model.VerificationResult
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.domain.model.Result
import com.ixrevan.sns.core.viewmodel.SingleLiveEvent
import com.ixrevan.sns.presentation.screen.support.BaseSupportViewModel
import kotlinx.coroutines.launch
import app.domain.upload.CheckCodeRepository
import app.domain.upload.SendCodeRepository

internal class CheckCodeViewModel(
    configRepository: ConfigRepository,
    val checkRepository: CheckCodeRepository,
    val sendRepository: SendCodeRepository
) : BaseSupportViewModel(configRepository) {

    lateinit var requestCodeResponse: VerificationResult

    /**
     * Filled only on a successful check. The fragment looks at its status to decide whether to
     * navigate or show an error.
     */
    val checkResultData: MutableLiveData<VerificationResult> = SingleLiveEvent()
    val checkErrorData: MutableLiveData<Exception> = MutableLiveData()

    val sendResultData: MutableLiveData<VerificationResult> = MutableLiveData()
    val sendErrorData: MutableLiveData<Exception> = MutableLiveData()

    private val codeData: MutableLiveData<String> = MutableLiveData()

    /**
     * The request runs in viewModelScope, so it is cancelled when the view model is cleared. Its
     * outcome is assigned on the launching dispatcher.
     */
    fun checkCode(verificationId: String, code: String) {
        viewModelScope.launch {
            when (val result = checkRepository.check(CheckCodeRepository.Params(verificationId, code))) {
                is Result.Success -> { checkResultData.value = result.data }
                is Result.Failure -> { checkErrorData.value = result.exception }
            }
        }
    }

    /**
     * Each result replaces sendResultData, which the fragment copies into requestCodeResponse.
     */
    fun sendCode(method: String, identifier: String) {
        viewModelScope.launch {
            when (val result = sendRepository.send(SendCodeRepository.Params(method, identifier))) {
                is Result.Success -> { sendResultData.value = result.data }
                is Result.Failure -> { sendErrorData.value = result.exception }
            }
        }
    }
}
