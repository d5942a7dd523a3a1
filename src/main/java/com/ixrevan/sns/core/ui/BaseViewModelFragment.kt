package com.ixrevan.sns.core.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.NavigationHost
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.SdkResult
import com.ixrevan.sns.core.di.DependencyProvider
import com.ixrevan.sns.core.viewmodel.BaseViewModel
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.preview.BaseScreenViewModel

/**
 * Base of the SDK's screens: inflates [layoutId], gives the session's services and texts, and
 * hands the end of a step to the host activity.
 */
internal abstract class BaseViewModelFragment<VM : BaseViewModel> : Fragment() {

    abstract val viewModel: VM

    @get:LayoutRes
    abstract val layoutId: Int

    val serviceLocator: ServiceLocator get() = (requireActivity() as DependencyProvider).serviceLocator

    /** What the SDK ends with when it is closed on this screen; null is a plain cancel. */
    open val result: SdkResult? get() = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A step's view model ends the step with finish(); the host then returns to the status screen.
        (viewModel as? BaseScreenViewModel)?.finishEvent?.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { finishWithDocument(it) }
        }
        // The view model's failures reach the user here, for every screen.
        viewModel.errorEvent.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { showError(it) }
        }
    }

    /** Shows a failure to the user; a screen with its own error view shows it there instead. */
    open fun showError(error: Throwable) {
        Snackbar.make(requireView(), error.message.orEmpty(), Snackbar.LENGTH_LONG).show()
    }

    /** The server's text for the string, else the bundled one. */
    fun getLocalizedText(@StringRes id: Int): CharSequence = serviceLocator.resourceStrings.getString(id)

    /** The user closes the SDK on this screen. */
    open fun onCloseRequested() {
        (activity as? NavigationHost)?.close()
    }

    /** For screens that route Back themselves; the host never calls it (its own Back pops the stack). */
    open fun onBackPressed() {}

    /** The step of [document] is done: back to the status screen, which reloads. */
    fun finishWithDocument(document: Document) {
        (activity as? SNSAppActivity)?.closeScreen()
    }
}
