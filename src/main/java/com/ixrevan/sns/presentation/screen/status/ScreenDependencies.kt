package com.ixrevan.sns.presentation.screen.status

import com.ixrevan.sns.core.data.model.AgreementRequest
import com.ixrevan.sns.core.domain.SendAgreementUseCase
import com.ixrevan.sns.core.domain.SendLogUseCase

/**
 * Groups the use cases the status view model needs; document is null when there is no agreement
 * request.
 */
internal class ScreenDependencies(
    val primary: SendLogUseCase,
    val secondary: SendAgreementUseCase,
    val document: AgreementRequest?
)
