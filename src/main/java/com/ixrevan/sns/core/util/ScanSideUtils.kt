package com.ixrevan.sns.core.util

import com.ixrevan.sns.core.domain.camera.model.CaptureTypes

/**
 * Checks whether the given scan side is the back side of the document.
 */
fun isBackSide(side: String): Boolean = side == CaptureTypes.Kind.SCAN_BACKSIDE.value
