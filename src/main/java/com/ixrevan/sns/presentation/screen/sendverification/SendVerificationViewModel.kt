/*
 * Holds the data behind the send-verification screen and exposes each part as MutableLiveData that
 * the fragment observes. These are the country and phone-mask data loaded on request, the outcome
 * of sending a code, and a send failure.
 */
package com.ixrevan.sns.presentation.screen.sendverification

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.form.model.VerificationResult
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.data.model.CountryConfig
import com.ixrevan.sns.core.domain.CountriesData
import com.ixrevan.sns.core.domain.CountriesLoader
import com.ixrevan.sns.core.domain.model.Result
import com.ixrevan.sns.core.viewmodel.Event
import com.ixrevan.sns.presentation.screen.support.BaseSupportViewModel
import kotlinx.coroutines.launch
import timber.log.Timber
import app.domain.upload.SendCodeRepository

internal class SendVerificationViewModel(
    val repository: SendCodeRepository,
    val configRepository: ConfigRepository,
    val countriesLoader: CountriesLoader
) : BaseSupportViewModel(configRepository) {

    data class LoadedData(
        val appConfig: CountryConfig,
        val countriesData: CountriesData
    )

    val error = MutableLiveData<Exception>()

    val verificationResult = MutableLiveData<VerificationResult>()

    val loadedData = MutableLiveData<LoadedData>()

    /**
     * On failure, the exception is logged and posted as an Event on errorEvent, not on error, so
     * the fragment's showError never sees it. On success, the CountriesData is paired with the
     * config from configRepository.
     */
    fun loadConfig() {
        viewModelScope.launch {
            countriesLoader.load().onFailure {
                val exception = it as Exception
                Timber.e(exception)
                errorEvent.postValue(Event(exception))
            }.getOrNull()?.run {
                loadedData.setValue(
                    LoadedData(
                        configRepository.getConfig(null, false),
                        this
                    )
                )
            }
        }
    }

    /**
     * setValue is used directly because viewModelScope runs on the main dispatcher. Failure goes
     * to error and Success goes to verificationResult.
     */
    fun sendVerification(type: String, value: String) {
        viewModelScope.launch {
            when (val res = repository.send(SendCodeRepository.Params(type, value))) {
                is Result.Failure -> error.setValue(res.exception)
                is Result.Success -> verificationResult.setValue(res.data)
            }
        }
    }

}
