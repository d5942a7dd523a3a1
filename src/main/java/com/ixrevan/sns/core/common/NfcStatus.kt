package com.ixrevan.sns.core.common

import android.content.Context
import android.nfc.NfcAdapter

/**
 * Whether the device can read a document's chip now; [message] says why or why not.
 */
internal sealed class NfcResult(val message: String) {
    object Success : NfcResult("NFC is on")

    class Error(val error: Throwable) : NfcResult(error.message.orEmpty())
}

/** Success when the device has an NFC adapter and it is turned on. */
internal fun Context.nfcStatus(): NfcResult {
    val adapter = NfcAdapter.getDefaultAdapter(this)
        ?: return NfcResult.Error(IllegalStateException("The device has no NFC adapter"))
    return if (adapter.isEnabled) NfcResult.Success else NfcResult.Error(IllegalStateException("NFC is turned off"))
}
