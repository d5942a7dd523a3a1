/*
 * Shows the outcome of a verification as an icon, a message and a close button, chosen from the
 * VerificationResult in the arguments. newInstance stores the result under ARG_STATUS and
 * onViewCreated reads it back, so the fragment must be built through newInstance. A verified
 * result closes the host screen after one second. A rejected result reveals the button, which
 * closes the screen on tap. Any other status leaves the button hidden and the icon and text as the
 * layout set them.
 */
package com.ixrevan.sns.presentation.screen.sendverification

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixrevan.sns.R.drawable as DrawableIds
import com.ixrevan.sns.R.layout as LayoutIds
import com.ixrevan.sns.R.id as R_id
import com.ixrevan.sns.R.string as R_string
import com.ixrevan.sns.core.form.model.StatusType
import com.ixrevan.sns.core.form.model.VerificationResult
import com.ixrevan.sns.core.di.DependencyProvider
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.core.widget.SNSPrimaryButton
import com.ixrevan.sns.core.widget.StatusIcons
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.support.BaseSupportFragment
import java.util.concurrent.TimeUnit

internal class StatusFragment : BaseSupportFragment<StatusViewModel>() {

    override val layoutId get() = LayoutIds.sns_fragment_verification_status

    /**
     * Each finder looks up the current view on every call and returns null before the view exists
     * or after it is destroyed.
     */
    private fun findIconView(): ImageView? {
        return view?.findViewById(R_id.statusIcon)
    }

    private fun findTextView(): TextView? {
        return view?.findViewById(R_id.statusText)
    }

    private fun findActionButton(): SNSPrimaryButton? {
        return view?.findViewById(R_id.statusButton)
    }

    /**
     * The factory pulls the repository from the activity's service locator; the cast throws if the
     * host activity is not a DependencyProvider.
     */
    override val viewModel: StatusViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return StatusViewModel((requireActivity() as DependencyProvider).serviceLocator.localRepository) as T
            }
        }
    }

    /**
     * With any other host activity, or none, the as? cast yields null and nothing happens.
     */
    private fun closeHost() {
        (activity as? SNSAppActivity)?.closeScreen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a stored result the method returns here, leaving the layout exactly as inflated.
        val item = requireArguments().getParcelable<VerificationResult>(ARG_STATUS) ?: return

        // The button starts hidden and labelled close; only the REJECTED branch shows it.
        findActionButton()?.visibility = View.GONE
        findActionButton()?.text = getString(R_string.close)
        findActionButton()?.setOnClickListener { closeHost() }

        when (StatusType.fromValue(item.status)) {
            StatusType.VERIFIED -> {
                findIconView()?.let { StatusIcons.setIconState(it, IconState.APPROVED) }
                // A method value matching neither phone nor email leaves the text empty.
                findTextView()?.text = when (item.method) {
                    ValidationIdentifierType.PHONE.value -> getString(R_string.phoneVerified)
                    ValidationIdentifierType.EMAIL.value -> getString(R_string.emailVerified)
                    else -> ""
                }
                // Set after setIconState, so this drawable replaces any image that call set.
                findIconView()?.setImageResource(DrawableIds.verified)
                // Closes the host 1000 ms later with no user action.
                view.postDelayed({
                    closeHost()
                }, TimeUnit.SECONDS.toMillis(1))
            }
            StatusType.REJECTED -> {
                findIconView()?.let { StatusIcons.setIconState(it, IconState.REJECTED) }
                findTextView()?.text = when (item.method) {
                    ValidationIdentifierType.PHONE.value -> getString(R_string.phoneRejected)
                    ValidationIdentifierType.EMAIL.value -> getString(R_string.emailRejected)
                    else -> ""
                }
                findIconView()?.setImageResource(DrawableIds.rejected)
                findActionButton()?.visibility = View.VISIBLE
            }
            else -> {
            }
        }

    }

    companion object {

        private const val ARG_STATUS = "status"

        /**
         * Builds the fragment with the result stored under the key that onViewCreated reads.
         */
        fun newInstance(status: VerificationResult): Fragment {
            val fragment = StatusFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_STATUS, status)
            }
            return fragment
        }
    }
}
