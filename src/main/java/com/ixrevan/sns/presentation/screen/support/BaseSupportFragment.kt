/*
 * Connects the support view model's one-shot event streams to the screen. Completion results and
 * documents go to SNSAppActivity, URIs open in a Custom Tab, and support requests open
 * SupportItemsFragment. Every observer is tied to viewLifecycleOwner, so it stops when the view is
 * destroyed and is registered again when the view is recreated.
 */
package com.ixrevan.sns.presentation.screen.support

import android.os.Bundle
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import com.ixrevan.sns.R
import com.ixrevan.sns.core.ui.BaseViewModelFragment
import com.ixrevan.sns.core.ui.support.SupportItemsFragment
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import saschpe.android.customtabs.CustomTabsHelper
import saschpe.android.customtabs.WebViewFallback

internal abstract class BaseSupportFragment<VM : BaseSupportViewModel> : BaseViewModelFragment<VM>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nothing happens when the host is not SNSAppActivity; the same holds for documents below.
        viewModel.resultLiveData.observe(viewLifecycleOwner, {
            it?.getContentIfNotHandled()?.also { result ->
                (activity as? SNSAppActivity)?.finishWithResult(result)
            }
        })

        viewModel.documentLiveData.observe(viewLifecycleOwner, {
            it?.getContentIfNotHandled()?.also { result ->
                (activity as? SNSAppActivity)?.showDocument(result)
            }
        })

        viewModel.uriLiveData.observe(viewLifecycleOwner, {
            it?.getContentIfNotHandled()?.also { result ->
                CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .build().apply {
                        // The keep-alive extra has to be on the intent before openCustomTab
                        // launches it.
                        CustomTabsHelper.addKeepAliveExtra(requireContext(), this.intent)
                        CustomTabsHelper.openCustomTab(requireContext(), this, result, WebViewFallback())
                    }
            }
        })

        viewModel.supportEvent.observe(viewLifecycleOwner, {
            it.getContentIfNotHandled()?.run {
                val fragment = SupportItemsFragment.newInstance()
                // The support list replaces this screen in fragment_container and is added to the
                // back stack, so Back returns here.
                activity?.supportFragmentManager?.beginTransaction()
                    ?.replace(R.id.fragment_container, fragment, "SNSSupportFragment")
                    ?.addToBackStack(null)
                    ?.commit()
            }
        })
    }

}
