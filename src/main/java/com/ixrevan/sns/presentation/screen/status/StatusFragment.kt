/*
 * Shows the applicant status screen. It observes the view model's loading flag and screen state,
 * and hands button, link and document clicks back to the view model. Status updates are enabled in
 * onResume and stopped in onPause. Each ScreenState is rendered under an animated transition that
 * refreshes every view. Only ResultState fills the status icon, reason and description; every
 * other state hides them. Close, continue and progress calls go to the activity only when it
 * implements NavigationHost.
 */
package com.ixrevan.sns.presentation.screen.status

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.ixrevan.sns.R
import app.ui.htmlinfo.HtmlInfoFragment
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.common.CommonUtils
import com.ixrevan.sns.core.common.NavigationHost
import com.ixrevan.sns.core.service.icons.IconResolver
import com.ixrevan.sns.core.viewmodel.documents.DocumentAdapter
import com.ixrevan.sns.core.ui.decoration.SpaceItemDecoration
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.core.widget.StatusIcons
import com.ixrevan.sns.presentation.screen.support.BaseSupportFragment
import java.lang.ref.WeakReference
import timber.log.Timber

internal class StatusFragment : BaseSupportFragment<ApplicantStatusViewModel>() {

    override val layoutId: Int
        get() = com.ixrevan.sns.R.layout.sns_fragment_status

    /**
     * The factory receives this fragment as the saved-state owner and the fragment arguments as
     * default args.
     */
    override val viewModel by viewModels<ApplicantStatusViewModel> {
        StatusViewModelFactory(this, serviceLocator, arguments)
    }

    /**
     * Built once and reused on every render. The AutoTransition animates only the listed views
     * when their visibility or layout changes.
     */
    private val transitionSet = TransitionSet()
        .also { set ->
            val autoTransition = AutoTransition()
            autoTransition.addTarget(com.ixrevan.sns.R.id.snsFooterView)
            autoTransition.addTarget(com.ixrevan.sns.R.id.snsSubtitleView)
            autoTransition.addTarget(com.ixrevan.sns.R.id.snsTitleView)
            autoTransition.addTarget(com.ixrevan.sns.R.id.snsPrimaryButton)
            autoTransition.addTarget(com.ixrevan.sns.R.id.snsReasonView)
            autoTransition.addTarget(com.ixrevan.sns.R.id.snsDescriptionView)
            autoTransition.addTarget(com.ixrevan.sns.R.id.snsStatusImage)
            set.addTransition(autoTransition)
        }

    override fun onResume() {
        super.onResume()
        // Pairs with stopStatusUpdates in onPause, so status updates run only while the fragment
        // is resumed.
        viewModel.enableStatusObserver()
    }

    override fun onPause() {
        // Stopped before super.onPause, so no update is delivered while the fragment is pausing.
        viewModel.stopStatusUpdates()
        super.onPause()
    }

    /**
     * Each getter looks the view up again on every access from the current view. It returns null
     * before the view exists and after it is destroyed, so callers must null-check.
     */
    private val recyclerView: RecyclerView? get() = view?.findViewById(R.id.snsRecyclerView)
    private val scrollView: ScrollView? get() = view?.findViewById(R.id.snsTextScrollView)
    private val titleView: TextView? get() = view?.findViewById(R.id.snsTitleView)
    private val subtitleView: TextView? get() = view?.findViewById(R.id.snsSubtitleView)
    private val descriptionView: TextView? get() = view?.findViewById(R.id.snsDescriptionView)
    private val reasonView: TextView? get() = view?.findViewById(R.id.snsReasonView)
    private val footerView: TextView? get() = view?.findViewById(R.id.snsFooterView)
    private val button: Button? get() = view?.findViewById(R.id.snsPrimaryButton)
    private val statusImage : ImageView? get() = view?.findViewById(R.id.snsStatusImage)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model stores these callbacks, so the activity is held only weakly. If the
        // activity is gone or is not a NavigationHost, the calls do nothing.
        val hostRef = WeakReference<NavigationHost?>(activity as? NavigationHost)

        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            hostRef.get()?.showProgress(loading)
        }

        viewModel.status.observe(viewLifecycleOwner) { state ->
            renderState(checkNotNull(state))
        }

        viewModel.setOnSkip {
            hostRef.get()?.close()
        }

        viewModel.setOnTermsLink { term ->
            if (childFragmentManager.findFragmentByTag(TERMS_AND_CONDITIONS_BOTTOM_SHEET_TAG) == null)
                HtmlInfoFragment.newInstance(term)
                    .let { dialog ->
                        childFragmentManager
                            .beginTransaction()
                            .replace(R.id.snsFragmentContainer, dialog, TERMS_AND_CONDITIONS_BOTTOM_SHEET_TAG)
                            .addToBackStack(null)
                            .commit()
                    }
        }

        viewModel.setOnContinue {
            hostRef.get()?.continueFlow()
        }
    }

    override fun onCloseRequested() {
        (activity as? NavigationHost)?.close()
    }

    private fun renderState(state: ScreenState) {
        (view as? ViewGroup)?.let {
            // This must run before any view is changed, so the transition records the old layout
            // and animates to the new one.
            TransitionManager.beginDelayedTransition(it, transitionSet)
        }

        Timber.v("${StatusFragment::class.java.simpleName}.updateViewState:")

        titleView?.let {
            CommonUtils.setVisible(it, !state.title.isNullOrEmpty())
            it.text = state.title?.let { txt -> CommonUtils.toSpanned(txt, it.context) }
        }

        subtitleView?.let {
            CommonUtils.setVisible(it, !state.subtitle.isNullOrEmpty())
            it.text = state.subtitle?.let { txt -> CommonUtils.toSpanned(txt, it.context) }
        }

        footerView?.let {
            CommonUtils.setVisible(it, !state.footer.isNullOrEmpty())
            it.text = state.footer?.let { txt -> CommonUtils.toSpanned(txt, it.context) }
            // The link listener is set again on every render; clicks are routed to the view model
            // as terms links.
            CommonUtils.setOnLinkClickListener(it) { viewModel.onTermsLinksClicked(it) }
        }

        button?.let {
            // An empty or null button text removes the button from layout, so it takes no space.
            CommonUtils.setGone(it, state.buttonText.isNullOrEmpty())
            it.text = state.buttonText
            it.setOnClickListener { viewModel.continueClicked() }
        }

        recyclerView?.let { rv ->
            CommonUtils.setGone(rv, state.documents.isEmpty())
            if (state.documents.isNotEmpty()) {
                with(rv) {
                    // The layout manager, the 12 dp spacing and the adapter are set up only on the
                    // first non-empty render. Later renders just submit the list, so the item
                    // decorations do not pile up.
                    if (adapter == null) {
                        layoutManager = LinearLayoutManager(requireContext())
                        addItemDecoration(SpaceItemDecoration(CommonUtils.dpToPx(12)))
                        adapter = DocumentAdapter { viewModel.onDocumentClicked(it) }
                    }
                    (checkNotNull(adapter) as DocumentAdapter)
                        .submitList(state.documents)
                }
            }
        }

        when (state) {
            is ScreenState.ResultState -> {

                statusImage?.let {
                    // A null status removes the image. APPROVED gets the success icon, REJECTED
                    // gets the failure icon, and any other state such as PENDING still gets
                    // setIconState but a null drawable.
                    CommonUtils.setGone(it, state.status == null)
                    it.setImageDrawable(
                        state.status?.let { status ->
                            StatusIcons.setIconState(it, status)
                            when(status) {
                                IconState.APPROVED -> requireContext().run {
                                    SdkCore.iconResolver.resolve(this, IconResolver.IconType.SUCCESS.key)
                                }
                                IconState.REJECTED -> requireContext().run {
                                    SdkCore.iconResolver.resolve(this, IconResolver.IconType.FAILURE.key)
                                }
                                else -> null
                            }
                        }
                    )
                }

                reasonView?.let {
                    CommonUtils.setVisible(it, !state.primaryText.isNullOrEmpty())
                    it.text = state.primaryText?.let{ txt -> CommonUtils.toSpanned(txt, requireContext()) }
                }

                scrollView?.let {
                    // The scroll view and the description share one visibility rule, based on
                    // secondaryText.
                    CommonUtils.setVisible(it, !state.secondaryText.isNullOrEmpty())
                }

                descriptionView?.let {
                    CommonUtils.setVisible(it, !state.secondaryText.isNullOrEmpty())
                    it.text = state.secondaryText?.let { text -> CommonUtils.toSpanned(text, requireContext()) }
                    // Makes links inside the description text clickable.
                    it.movementMethod = LinkMovementMethod.getInstance()
                }
            }
            else -> {
                // Views used only by ResultState are hidden for every other state, so stale result
                // content never shows.
                statusImage?.visibility = View.GONE
                reasonView?.visibility = View.GONE
                descriptionView?.visibility = View.GONE
                scrollView?.visibility = View.GONE
            }
        }
    }

    companion object {

        private const val TERMS_AND_CONDITIONS_BOTTOM_SHEET_TAG = "TermsAndConditionsBottomSheet"

        fun create(): Fragment = StatusFragment()
    }

}
