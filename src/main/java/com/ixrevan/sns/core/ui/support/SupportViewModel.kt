/*
 * Adds nothing to BaseViewModel; it serves as the support fragment's view model type.
 */
package com.ixrevan.sns.core.ui.support

import com.ixrevan.sns.core.viewmodel.BaseViewModel

internal class SupportViewModel : BaseViewModel() {
}
