/*
 * Screen that asks for either an email address or a phone number, depending on the
 * ValidationIdentifierType in its arguments, and asks the view model to send a verification code
 * to it. onViewCreated shows only the matching input, wires the submit button and observes three
 * LiveData streams. Loaded country data configures the phone mask, a failure is shown as an input
 * error, and a successful result replaces this fragment with CheckCodeFragment. The submit button
 * is disabled while a request is running and is re-enabled only by showError.
 */
package com.ixrevan.sns.presentation.screen.sendverification

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.core.form.model.VerificationResult
import com.ixrevan.sns.core.ui.country.CountrySelector
import com.ixrevan.sns.core.data.model.ApiException
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout
import com.ixrevan.sns.core.widget.mask.PhoneMaskController
import com.ixrevan.sns.presentation.screen.support.BaseSupportFragment
import com.ixrevan.sns.R.layout as LayoutIds
import com.ixrevan.sns.R.id as R_id
import com.ixrevan.sns.R.string as R_string
import com.ixrevan.sns.core.common.isEmailValid

internal class SendVerificationFragment : BaseSupportFragment<SendVerificationViewModel>() {

    /**
     * The factory gets this fragment as saved-state owner and its arguments bundle as default
     * args, so the view model is scoped to this fragment.
     */
    override val viewModel by viewModels<SendVerificationViewModel>(factoryProducer = {
        SendVerificationViewModelFactory(this,
            serviceLocator,
            arguments
        )
    })

    override val layoutId: Int
        get() = LayoutIds.fragment_send_verification

    /**
     * Each view getter looks the view up again on every access and yields null once the view is
     * gone, so callbacks that arrive after the view is destroyed do nothing.
     */
    private val submitButton: Button?
            get() = view?.findViewById(R_id.submit_button)
    private val emailInput: TextInputEditText?
            get() = view?.findViewById(R_id.email_input)
    private val phoneInput: TextInputEditText?
            get() = view?.findViewById(R_id.phone_input)
    private val emailLayout: TextInputLayout?
            get() = view?.findViewById(R_id.email_layout)
    private val phoneLayout: SNSFlaggedInputLayout?
            get() = view?.findViewById(R_id.phone_layout)
    private val titleView: TextView?
            get() = view?.findViewById(R_id.title)
    private val subtitleView: TextView?
            get() = view?.findViewById(R_id.subtitle)
    private val secondaryTextView: TextView?
            get() = view?.findViewById(R_id.secondary_text)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView?.setText(getText(R_string.verification_title))
        // The type is read from the bundle that newInstance writes under the same key. For
        // UNKNOWN, both when blocks do nothing and both inputs are hidden.
        val validationType =
            arguments?.get("ValidationIdentifier") as ValidationIdentifierType
        when (validationType) {
            ValidationIdentifierType.EMAIL -> secondaryTextView?.setText(getText(R_string.email_details))
            ValidationIdentifierType.PHONE -> secondaryTextView?.setText(getText(R_string.phone_details))
            else -> {}
        }
        when (validationType) {
            ValidationIdentifierType.EMAIL -> subtitleView?.setText(getText(R_string.email_subtitle))
            ValidationIdentifierType.PHONE -> subtitleView?.setText(getText(R_string.phone_subtitle))
            else -> {}
        }
        phoneLayout?.visibility = if (validationType == ValidationIdentifierType.PHONE)
            View.VISIBLE
        else
            View.GONE
        emailLayout?.visibility = if (validationType == ValidationIdentifierType.EMAIL)
            View.VISIBLE
        else
            View.GONE
        emailInput?.hint = getString(R_string.email_hint)
        submitButton?.setText(getText(R_string.send_code))
        // validationType is captured here, so every click uses the type read when the view was
        // created.
        submitButton?.setOnClickListener { onSubmitClicked(validationType) }

        // Observers are bound to viewLifecycleOwner, so they stop with the view rather than with
        // the fragment.
        viewModel.verificationResult.observe(viewLifecycleOwner) { showCheckCodeScreen(it) }
        viewModel.loadedData.observe(viewLifecycleOwner) { showCountries(it) }
        viewModel.loadConfig()
        viewModel.error.observe(viewLifecycleOwner) { showError(it) }
        phoneLayout?.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Any edit clears an error left by showError, so a failed request's message disappears
            // once the user types.
            override fun afterTextChanged(s: Editable?) {
                phoneLayout?.error = null
                phoneLayout?.isErrorEnabled = false
            }
        })
        emailLayout?.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                emailLayout?.error = null
                emailLayout?.isErrorEnabled = false
                // Submit is enabled only while the current text passes isEmailValid. The phone
                // input has no such check, so its button state changes only through submit and
                // showError.
                submitButton?.isEnabled = s.toString().isEmailValid
            }
        })
    }

    /**
     * The transaction is not added to the back stack, so Back does not bring this screen back.
     * commit runs asynchronously.
     */
    private fun showCheckCodeScreen(result: VerificationResult) {
        val transaction = parentFragmentManager.beginTransaction()
        transaction.replace(
            R_id.fragment_container,
            CheckCodeFragment.newInstance(result),
            "CheckVerificationCodeFragment"
        )
        transaction.commit()
    }

    /**
     * A null countries map becomes an empty list. The preselected country is the first one whose
     * code equals selectedCode, or null if none matches. Nothing is attached when phoneLayout is
     * absent.
     */
    private fun showCountries(loadedData: SendVerificationViewModel.LoadedData) {
        val phoneMaskController = PhoneMaskController(loadedData.appConfig)

        phoneLayout?.let {
            val countries =
                CountrySelector.Country.fromMap(loadedData.countriesData.countries ?: emptyMap())
            phoneMaskController.attach(
                it,
                countries,
                countries.find { country -> country.code == loadedData.countriesData.selectedCode })
        }
    }

    /**
     * The email path checks the text locally and sends nothing if it is invalid. The phone number
     * is sent without any local check. Disabling the button blocks duplicate sends until showError
     * re-enables it.
     */
    private fun onSubmitClicked(validationType: ValidationIdentifierType) {
        when (validationType) {
            ValidationIdentifierType.EMAIL -> {
                val email = emailInput?.editableText?.toString() ?: ""
                if (validateEmail(email)) {
                    submitButton?.isEnabled = false
                    // validationType.value is the lowercase string the enum defines, e.g. "email"
                    // for EMAIL.
                    viewModel.sendVerification(validationType.value, emailInput?.text.toString())
                }
            }
            ValidationIdentifierType.PHONE -> {
                submitButton?.isEnabled = false
                viewModel.sendVerification(validationType.value, phoneInput?.text.toString())
            }
            else -> {

            }
        }
    }

    /**
     * Returns the validity and, as a side effect, sets or clears the error shown under the email
     * field.
     */
    private fun validateEmail(email: String): Boolean {
        return if (email.isEmailValid) {
            emailLayout?.error = null
            true
        } else {
            emailLayout?.error = getText(R_string.invalid_email)
            false
        }
    }

    /**
     * HttpException shows its description, NetworkException a fixed resource string, and
     * ServerException its localizedMessage. Any other exception shows a literal text. The message
     * is set on both layouts because only one is visible.
     */
    private fun showError(exception: Exception) {
        val errorMessage = when (exception) {
            is ApiException.HttpException -> exception.description
            is ApiException.NetworkException -> getText(R_string.network_error)
            is ApiException.ServerException -> exception.localizedMessage
            else -> "Unknown exception"
        }
        emailLayout?.error = errorMessage
        phoneLayout?.error = errorMessage
        submitButton?.isEnabled = true
    }

    companion object {

        /**
         * Enums are Serializable, so the type is stored under the key that onViewCreated reads
         * back.
         */
        fun newInstance(validationIdentifier: ValidationIdentifierType): Fragment {
            return SendVerificationFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("ValidationIdentifier", validationIdentifier)
                }
            }
        }

    }

}
