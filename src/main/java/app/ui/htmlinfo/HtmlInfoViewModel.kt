package app.ui.htmlinfo

/**
 * Adds nothing to its base, but gives this screen its own view model type.
 */
internal class HtmlInfoViewModel(configRepository: com.ixrevan.sns.core.data.source.config.ConfigRepository) :
    com.ixrevan.sns.presentation.screen.support.BaseSupportViewModel(configRepository)
