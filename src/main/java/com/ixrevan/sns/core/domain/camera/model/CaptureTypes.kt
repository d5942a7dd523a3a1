package com.ixrevan.sns.core.domain.camera.model

/**
 * What a capture screen is asked to take.
 */
internal object CaptureTypes {
    enum class Kind {
        SCAN_FRONTSIDE, SCAN_BACKSIDE, PHOTOSELFIE;

        val value: String get() = name
    }
}
