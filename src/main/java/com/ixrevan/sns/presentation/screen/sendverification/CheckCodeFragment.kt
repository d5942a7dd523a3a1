/*
 * Shows the screen where the user enters a verification code sent to an email address or phone
 * number, and lets them ask for a new code once a countdown ends. In onCreate the
 * VerificationResult from the arguments is stored in the view model, and the lazy contactType and
 * resendTimer read it, so onCreate must run before either is used. Filling every pin field sends a
 * check request. VERIFIED and REJECTED results open the status screen, and RETRY clears the fields
 * and shows an error. A successful resend replaces the stored response, so later checks use its
 * id.
 */
package com.ixrevan.sns.presentation.screen.sendverification

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.core.common.CommonUtils
import com.ixrevan.sns.core.data.model.ApiException
import com.ixrevan.sns.core.form.model.VerificationResult
import com.ixrevan.sns.core.form.model.StatusType
import com.ixrevan.sns.core.widget.pincode.SNSBasePinField
import com.ixrevan.sns.core.widget.pincode.SNSSquarePinField
import com.ixrevan.sns.presentation.screen.support.BaseSupportFragment
import com.ixrevan.sns.R.layout as LayoutIds
import com.ixrevan.sns.R.id as R_id
import com.ixrevan.sns.R.string as R_string
import java.util.concurrent.TimeUnit

internal class CheckCodeFragment : BaseSupportFragment<CheckCodeViewModel>() {

    /**
     * Counts down to the moment a new code may be requested, writing the remaining time on the
     * resend button and keeping the button disabled until onFinish. Both callbacks check isAdded,
     * because the timer can fire after the fragment has been detached.
     */
    internal inner class ResendTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(leftTime: Long) {
            // Seconds within the current minute, shown next to the minutes
            val seconds = TimeUnit.MILLISECONDS.toSeconds(leftTime) % 60
            // For leftTime 75000 ms, seconds is 75 % 60 = 15 and minutes is 1, so "{time}" becomes
            // "1:15".
            val minutes = TimeUnit.MILLISECONDS.toMinutes(leftTime)
            if (isAdded) {
                view?.findViewById<TextView>(R_id.sns_resend_button)?.isEnabled = false
                view?.findViewById<TextView>(R_id.sns_resend_button)?.text = getLocalizedText(R_string.sns_send_again_timer).toString().replace("{time}", "$minutes:${formatSeconds(seconds)}")
            }
        }

        override fun onFinish() {
            if (isAdded) {
                view?.findViewById<TextView>(R_id.sns_resend_button)?.isEnabled = true
                view?.findViewById<TextView>(R_id.sns_resend_button)?.text = getLocalizedText(R_string.sns_send_again).toString()
            }
        }
    }

    companion object {

        /**
         * The result is stored under "RESULT", the same key onCreate reads back with
         * requireArguments.
         */
        fun newInstance(result: VerificationResult): Fragment = CheckCodeFragment().apply {
            arguments = Bundle().apply {
                putParcelable("RESULT", result)
            }
        }

        private val ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1)
    }

    /**
     * This is resolved once, from the first response's method, so later resends do not change it.
     */
    private val contactType by lazy {
        ValidationIdentifierType.fromValue(viewModel.requestCodeResponse.method)
    }

    /**
     * The duration is the response's resendDelay in seconds, or one minute when it is null. For
     * example, 30 gives 30000 ms and null gives 60000 ms, ticking once per second. The delay is
     * taken only when the timer is first used.
     */
    private val resendTimer by lazy {
        ResendTimer(
            viewModel.requestCodeResponse.resendDelay?.let { TimeUnit.SECONDS.toMillis(it) } ?: TimeUnit.MINUTES.toMillis(1),
            ONE_SECOND_MILLIS
        )
    }

    override val viewModel by viewModels<CheckCodeViewModel> {
        CheckCodeViewModelFactory(this, serviceLocator, arguments)
    }

    override val layoutId: Int
        get() = LayoutIds.sns_fragment_check_code

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must be assigned before anything reads requestCodeResponse, because that property
        // is lateinit and would otherwise throw.
        viewModel.requestCodeResponse = requireArguments()["RESULT"] as VerificationResult
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val codeFields = view.findViewById<SNSSquarePinField>(R_id.sns_code_field)
        codeFields?.let {
            // The number of pin fields comes from the response's codeLength.
            val length = viewModel.requestCodeResponse.codeLength ?: return
            it.setNumberOfFields(length)
        }

        view.findViewById<TextView>(R_id.sns_subtitle)?.text = getLocalizedText(R_string.sns_code_subtitle)

        when (contactType) {
            ValidationIdentifierType.EMAIL -> view.findViewById<TextView>(R_id.sns_title)?.text = getLocalizedText(R_string.sns_code_title_email)
            ValidationIdentifierType.PHONE -> view.findViewById<TextView>(R_id.sns_title)?.text = getLocalizedText(R_string.sns_code_title_phone)
            ValidationIdentifierType.UNKNOWN -> Unit
        }

        when (contactType) {
            // The placeholder is the contact type's value wrapped in braces, and it is replaced by
            // the identifier, or by an empty string if the identifier is null.
            ValidationIdentifierType.EMAIL -> view.findViewById<TextView>(R_id.sns_description)?.text =
                getLocalizedText(R_string.sns_code_description_email).toString().replace("{${contactType.value}}", viewModel.requestCodeResponse.identifier.orEmpty())
            ValidationIdentifierType.PHONE -> view.findViewById<TextView>(R_id.sns_description)?.text =
                getLocalizedText(R_string.sns_code_description_phone).toString().replace("{${contactType.value}}", viewModel.requestCodeResponse.identifier.orEmpty())
            ValidationIdentifierType.UNKNOWN -> Unit
        }

        view.findViewById<TextView>(R_id.sns_resend_button)?.text = getLocalizedText(R_string.sns_send_again)

        codeFields?.setOnTextCompleteListener(object : SNSBasePinField.OnTextCompleteListener {
            override fun onTextComplete(enteredText: String): Boolean {
                // A null id is sent as an empty string. The check result comes back through
                // checkResultData or checkErrorData.
                val verificationId = viewModel.requestCodeResponse.id.orEmpty()
                viewModel.checkCode(verificationId, enteredText)
                return false
            }
        })

        codeFields?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Any change to the entered code clears the previous error.
                view.findViewById<TextInputLayout>(R_id.sns_code_layout)?.error = null
            }

            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        // The countdown restarts before the request is sent, so the button is disabled again at
        // once.
        view.findViewById<TextView>(R_id.sns_resend_button)?.setOnClickListener {
            startResendTimer()
            view.findViewById<TextInputLayout>(R_id.sns_code_layout)?.error = null
            viewModel.sendCode(
                viewModel.requestCodeResponse.method.orEmpty(),
                viewModel.requestCodeResponse.identifier.orEmpty(),
            )
        }

        startResendTimer()

        codeFields?.let { pinField -> CommonUtils.showKeyboard(pinField) }

        viewModel.sendResultData.observe(viewLifecycleOwner) {
            // Later checks and resends read their id, method and identifier from this newer
            // response.
            viewModel.requestCodeResponse = it
        }

        viewModel.checkResultData.observe(viewLifecycleOwner) {
            when (StatusType.fromValue(it.status)) {
                StatusType.CREATED -> Unit
                StatusType.VERIFIED,
                StatusType.REJECTED,
                StatusType.RETRY -> handleStatusUpdate(it)
                StatusType.UNKNOWN -> Unit
            }
        }

        viewModel.checkErrorData.observe(viewLifecycleOwner) {
            if (it != null) showError(it)
        }
    }

    private fun showError(e: Exception) {
        // Only the error types listed here get a specific message, and every other exception gets
        // a fixed English text.
        val msg = when (e) {
            is ApiException.HttpException -> e.description
            is ApiException.NetworkException -> getLocalizedText(R_string.sns_error_network_desc)
            is ApiException.ServerException -> e.localizedMessage
            else -> "Unknown exception"
        }
        view?.findViewById<TextInputLayout>(R_id.sns_code_layout)?.error = msg
    }

    private fun startResendTimer() {
        resendTimer.start()
    }

    // onViewCreated starts the countdown again.
    override fun onDestroyView() {
        // Cancelling here stops ticks that would touch a view being torn down. The same lazy timer
        // instance is started again for the next view.
        resendTimer.cancel()
        super.onDestroyView()
    }

    /**
     * This zero-pads the seconds to two digits, so 5 becomes "05".
     */
    private fun formatSeconds(seconds: Long) = String.format("%02d", seconds)

    private fun handleStatusUpdate(result: VerificationResult) {
        val transaction = parentFragmentManager.beginTransaction()

        when (StatusType.fromValue(result.status)) {
            StatusType.VERIFIED,
            StatusType.REJECTED -> {
                // The transaction is added to the back stack, so pressing back returns to the code
                // entry screen.
                transaction.replace(R_id.fragment_container, StatusFragment.newInstance(result), "SNSCheckStatusFragment")
                transaction.addToBackStack(null)
                transaction.commit()
            }
            StatusType.RETRY -> {
                // The pin fields are emptied so a new code can be typed, and the error stays until
                // the text changes.
                view?.findViewById<SNSSquarePinField>(R_id.sns_code_field)?.setText("")
                view?.findViewById<TextInputLayout>(R_id.sns_code_layout)?.error = getLocalizedText(R_string.sns_invalid_code_desc)
            }
            StatusType.UNKNOWN -> {
                view?.findViewById<SNSSquarePinField>(R_id.sns_code_field)?.setText("")
                view?.findViewById<TextInputLayout>(R_id.sns_code_layout)?.error = when (contactType) {
                    ValidationIdentifierType.EMAIL -> getLocalizedText(R_string.sns_code_error_email)
                    ValidationIdentifierType.PHONE -> getLocalizedText(R_string.sns_code_error_phone)
                    ValidationIdentifierType.UNKNOWN -> ""
                }
            }
            StatusType.CREATED -> Unit
        }
    }

}
