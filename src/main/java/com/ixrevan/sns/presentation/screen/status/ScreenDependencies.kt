package com.ixrevan.sns.presentation.screen.status

import com.ixrevan.sns.core.data.model.AgreementRequest
import com.ixrevan.sns.core.domain.SendAgreementUseCase
import com.ixrevan.sns.core.domain.SendLogUseCase

/**
 * Groups the use cases the status view model needs; agreementRequest is null when there is no
 * agreement request.
 */
internal class ScreenDependencies(
    val sendLogUseCase: SendLogUseCase,
    val sendAgreementUseCase: SendAgreementUseCase,
    val agreementRequest: AgreementRequest?
)
