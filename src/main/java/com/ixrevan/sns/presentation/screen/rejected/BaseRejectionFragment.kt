/*
 * Base screen for rejection flows that forwards the view model's rejection error and back presses
 * to the hosting activity, when that activity implements SdkCallbacks.
 */
package com.ixrevan.sns.presentation.screen.rejected

import android.os.Bundle
import android.view.View
import com.ixrevan.sns.core.common.SdkCallbacks
import com.ixrevan.sns.presentation.screen.support.BaseSupportFragment

internal abstract class BaseRejectionFragment<VM : BaseRejectionViewModel> : BaseSupportFragment<VM>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.getStateData().observe(viewLifecycleOwner, {
            val error = it?.getContentIfNotHandled()
            // Null content is skipped, and a host activity that is not SdkCallbacks drops the
            // error.
            if (error != null) {
                (activity as? SdkCallbacks)?.onError(error)
            }
        })
    }

    override fun onBackPressed() {
        (activity as? SdkCallbacks)?.onBackPressed()
    }

}
