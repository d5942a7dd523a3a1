package app.ui.htmlinfo

/**
 * Adds nothing to its base, but gives this screen its own view model type.
 */
internal class HtmlInfoViewModel(configRepository: com.ixrevan.sns.core.o.d.c.a) :
    com.ixrevan.sns.presentation.screen.k.b_2(configRepository)
