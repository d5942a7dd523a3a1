/*
 * View model for the generic rejected screen; its reason is a fresh SdkError.Failure with no
 * arguments, created on each read.
 */
package com.ixrevan.sns.presentation.screen.rejected.ui

import com.ixrevan.sns.core.data.model.SdkError
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.presentation.screen.rejected.BaseRejectionViewModel

internal class RejectedViewModel(
    configRepository: ConfigRepository,
) : BaseRejectionViewModel(configRepository) {

    override val rejectionReason: SdkError get() = SdkError.Failure()

}
