/*
 * Stand-in for the NFC chip reader of identity documents (a device library that this repository
 * does not hold). The module never reads a chip (SNSAppActivity.startNfcScan ends the step), so the
 * reader holds no reading, and reset() has nothing to clear.
 */
package com.ixrevan.nfc

internal object NfcScanner {
    fun reset() {}
}
