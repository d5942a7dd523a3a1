/*
 * Supplies the HTML info screen's view model, adding nothing to BaseSupportViewModel's behaviour.
 */
package app.ui.htmlinfo

import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.presentation.screen.support.BaseSupportViewModel

internal class HtmlInfoViewModel(configRepository: ConfigRepository) : BaseSupportViewModel(configRepository)
