/*
 * Builds the support screen by setting a localized title and subtitle, then adding one row for
 * each configured support item whose hidden text is null or empty. Each row gets a resolved icon,
 * localized styled text and a click that passes the item to the shared support handler. Rows are
 * built in onViewCreated, because the view lookups return null until the fragment has a view. Once
 * all rows are in place, the optional view customizer is given the filled container.
 */
package com.ixrevan.sns.core.ui.support

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.ixrevan.sns.R
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.common.getLocalizedString
import com.ixrevan.sns.core.common.handleSupportItem
import com.ixrevan.sns.core.common.CommonUtils.toSpanned
import com.ixrevan.sns.core.ui.BaseViewModelFragment
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.core.widget.DocumentItemView
import com.ixrevan.sns.core.widget.StatusIcons
import timber.log.Timber

internal class SupportItemsFragment : BaseViewModelFragment<SupportViewModel>() {

    /**
     * Looked up again on each access rather than cached; these return null whenever the fragment
     * has no view.
     */
    private val titleView: TextView? get() = view?.findViewById(R.id.supportTitle)
    private val subtitleView: TextView? get() = view?.findViewById(R.id.supportSubtitle)
    private val itemsContainer: ViewGroup? get() = view?.findViewById(R.id.supportItems)

    override val viewModel: SupportViewModel by viewModels { SupportViewModelFactory() }

    override val layoutId: Int get() = R.layout.sns_fragment_support

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subtitleView?.text = context?.getLocalizedString(R.string.supportSubtitle)
        titleView?.text = context?.getLocalizedString(R.string.supportTitle)
        SdkCore.supportItems?.forEach { item ->
            // Only items without hidden text are shown
            if (item.hiddenText.isNullOrEmpty()) {
                val supportItemView = DocumentItemView(requireContext())
                StatusIcons.setIconState(supportItemView, IconState.INIT)
                // A ready drawable takes priority over an icon key. The key is resolved only when
                // no drawable is set, and the icon stays null if neither exists.
                val icon = item.iconDrawable ?: item.icon?.let { icon ->
                    SdkCore.iconResolver.resolve(requireContext(), icon)
                }
                supportItemView.setIconStart(icon)
                // If the context is null, the title is set to null; otherwise the localized text
                // is turned into styled spans.
                supportItemView.setTitle(
                    context
                        ?.getLocalizedString(item.title)
                        ?.let { toSpanned(it, requireContext()) }
                )
                supportItemView.setSubtitle(
                    context
                        ?.getLocalizedString(item.subtitle)
                        ?.let { toSpanned(it, requireContext()) }
                )
                supportItemView.setOnClickListener {
                    // When the handler returns false for the item, the click only logs a warning.
                    val handled = handleSupportItem(item, requireContext())
                    if (!handled) {
                        Timber.w("The SDK is not possible to resolve a click on support item ($item)")
                    }
                }
                itemsContainer?.addView(supportItemView)
            }
        }
        itemsContainer?.let {
            // Runs after every row has been added, so the customizer sees the complete container.
            SdkCore.viewCustomizer?.customize(it)
        }
    }

    companion object {
        fun newInstance(): Fragment = SupportItemsFragment()
    }
}
