/*
 * Shows the rejected-status screen: icon, title, linked description and an action button. Its view
 * model comes from RejectedViewModelFactory. The failure passed to newInstance is kept in the
 * arguments and read back as the screen's result. Pressing the button posts the rejection that
 * BaseRejectionFragment forwards to the activity.
 */
package com.ixrevan.sns.presentation.screen.rejected.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.R
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.common.CommonUtils
import com.ixrevan.sns.core.data.model.SdkError
import com.ixrevan.sns.core.data.model.SdkResult
import com.ixrevan.sns.core.service.icons.IconResolver
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.core.widget.SNSImageView
import com.ixrevan.sns.core.widget.StatusIcons
import com.ixrevan.sns.presentation.screen.rejected.BaseRejectionFragment

internal class RejectedFragment : BaseRejectionFragment<RejectedViewModel>() {

    /**
     * The fragment itself is the saved-state owner, and its arguments become the default args of
     * the SavedStateHandle.
     */
    override val viewModel: RejectedViewModel by viewModels(factoryProducer = {
        RejectedViewModelFactory(
            this,
            serviceLocator,
            arguments)
    })

    override val layoutId: Int get() = R.layout.fragment_rejected

    /**
     * Each view getter looks the view up again on every access and yields null before the view
     * exists or after it is destroyed.
     */
    private val actionButton: Button? get() = view?.findViewById(R.id.action_button)
    private val imageView: SNSImageView? get() = view?.findViewById(R.id.status_image)
    private val descriptionView: TextView? get() = view?.findViewById(R.id.description_text)
    private val titleView: TextView? get() = view?.findViewById(R.id.title_text)

    override val result: SdkResult get() {
        // If the argument is missing or is not a SdkError.Failure, this produces
        // SdkResult.Failure(null).
        val error = arguments?.getSerializable(ARG_ERROR) as? SdkError.Failure
        return SdkResult.Failure(error?.error)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        imageView?.let {
            StatusIcons.setIconState(it, IconState.REJECTED)
        }

        imageView?.apply {
            setImageDrawable(SdkCore.iconResolver.resolve(requireContext(), IconResolver.IconType.FAILURE.key))
        }

        titleView?.setText(CommonUtils.toSpanned(getString(R.string.rejected_title), requireContext()))
        descriptionView?.setText(CommonUtils.toSpanned(getString(R.string.rejected_description), requireContext()))

        descriptionView?.apply {
            CommonUtils.setOnLinkClickListener(this, {
                viewModel.onUserClick(it)
            })
        }

        actionButton?.setText(getText(R.string.rejected_button))
        // The click emits the view model's rejectionReason, which is a new SdkError.Failure built
        // with no arguments, not the failure stored under ARG_ERROR.
        actionButton?.setOnClickListener { viewModel.postRejection() }
    }

    companion object {

        private const val ARG_ERROR = "arg_error"

        /**
         * Fragment arguments persist across recreation, so result can still read the failure after
         * a configuration change.
         */
        internal fun newInstance(error: SdkError.Failure): Fragment {
            return RejectedFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_ERROR, error)
                }
            }
        }
    }

}
