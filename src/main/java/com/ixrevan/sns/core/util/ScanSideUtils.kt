package com.ixrevan.sns.core.util

/**
 * Checks whether the given scan side is the back side of the document.
 */
fun isBackSide(side: String): Boolean = side == DocumentScanner.Config.ScanSide.SCAN_BACKSIDE.code
