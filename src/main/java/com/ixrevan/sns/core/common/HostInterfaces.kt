package com.ixrevan.sns.core.common

import com.ixrevan.sns.core.data.model.NfcData
import com.ixrevan.sns.core.data.model.SdkError

/**
 * The host activity, as screens move through the flow: progress, the next step, the SDK's end.
 */
internal interface NavigationHost {
    fun showProgress(show: Boolean)

    /** Ends the SDK. */
    fun close()

    /** Opens the next document that still needs the applicant. */
    fun continueFlow()
}

/**
 * The host activity, as the document capture step asks it for a camera and an NFC reading.
 */
internal interface PickerHost {
    /** Lets the user choose how [kind] is captured for [idDocType], then runs [onChosen]. */
    fun chooseCameraType(idDocType: String, kind: String, forceCameraTypeChooser: Boolean, onChosen: () -> Unit)

    fun showProgress(show: Boolean)

    fun startNfcScan(nfcData: NfcData)
}

/**
 * The host activity, as a screen hands it an error that ends the flow, or Back.
 */
internal interface SdkCallbacks {
    fun onError(error: SdkError)

    fun onBackPressed()
}
