/*
 * Shows one block of content passed in as a string, either as HTML in a WebView or as styled text
 * in a TextView, with a continue button that leaves the screen. newInstance stores the string in
 * the arguments, and onViewCreated reads it back under the same key. The view model is built by a
 * local factory.
 */
package app.ui.htmlinfo

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixrevan.sns.R
import com.ixrevan.sns.core.common.CommonUtils
import com.ixrevan.sns.core.common.getLocalizedString
import com.ixrevan.sns.core.common.NavigationHost
import com.ixrevan.sns.presentation.screen.support.BaseSupportFragment

internal class HtmlInfoFragment : BaseSupportFragment<HtmlInfoViewModel>() {

    companion object {

        /**
         * The "ARGS_DATA" key must match the one read in onViewCreated, or the screen shows no
         * content.
         */
        fun newInstance(data: String): HtmlInfoFragment = HtmlInfoFragment().apply {
            arguments = Bundle().apply {
                putString("ARGS_DATA", data)
            }
        }
    }

    /**
     * The factory ignores modelClass and always builds HtmlInfoViewModel, so the unchecked cast
     * holds only because this property requests that class.
     */
    override val viewModel: HtmlInfoViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                HtmlInfoViewModel(serviceLocator.localRepository) as T
        }
    }

    // The screen's layout
    override val layoutId: Int = R.layout.sns_fragment_html_info

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button is looked up as nullable, so a layout without continueButton simply shows no
        // button.
        val continueButton: Button? = view.findViewById(R.id.continueButton)
        continueButton?.text = context?.getLocalizedString(R.string.continueText)
        continueButton?.setOnClickListener(::onContinueClicked)
        val textView = view.findViewById<TextView>(R.id.textView)
        val webView = view.findViewById<WebView>(R.id.webView)
        val svTextView = view.findViewById<NestedScrollView>(R.id.textScrollView)
        val svWebView = view.findViewById<NestedScrollView>(R.id.webScrollView)
        // If the arguments or the string are missing, neither scroll view is hidden and no content
        // is loaded.
        arguments?.getString("ARGS_DATA")?.let {
            // HTML goes into the web view, anything else into the text view
            if (CommonUtils.isHtml(it)) {
                svTextView.visibility = View.GONE
                // A null base URL and null history URL load the HTML as given, with no origin for
                // relative links.
                webView.loadDataWithBaseURL(null, it, "text/html", "UTF-8", null)
            } else {
                svWebView.visibility = View.GONE
                textView.text = CommonUtils.toSpanned(it, requireContext())
            }
        }
    }

    /**
     * Pops this fragment off the parent's back stack, returning to the previous screen.
     */
    private fun onContinueClicked(view: View) {
        parentFragmentManager.popBackStack()
    }

    // Closing is passed on to the hosting activity when it handles it
    override fun onCloseRequested() {
        (activity as? NavigationHost)?.close()
    }
}
