/*
 * Adds nothing to BaseSupportViewModel; it only passes the config repository to the base
 * constructor.
 */
package com.ixrevan.sns.presentation.screen.sendverification

import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.presentation.screen.support.BaseSupportViewModel

internal class StatusViewModel(configRepository: ConfigRepository) : BaseSupportViewModel(configRepository)
