package com.ixrevan.sns.core.data.model

/**
 * A document whose chip may be read by NFC once its pictures are uploaded.
 */
internal class NfcData(val document: Document)
