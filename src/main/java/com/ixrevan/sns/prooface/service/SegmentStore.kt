package com.ixrevan.sns.prooface.service

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The outer seal of a liveness segment: AES-GCM under the segment key (its first 16 bytes), with
 * the session key that the server gave as associated data, so a segment opens only in its own
 * session. The 12-byte IV goes in front.
 */
internal class SegmentStore {

    private var sessionKey = ByteArray(0)

    /** Keeps the session key (Base64); throws IllegalArgumentException when it is not Base64 or under 8 bytes. */
    fun updateKey(key: String) {
        val bytes = Base64.decode(key, Base64.NO_WRAP)
        require(bytes.size >= 8) { "Session key of ${bytes.size} bytes" }
        sessionKey = bytes
    }

    fun encrypt(data: ByteArray, key: ByteArray): ByteArray {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        return iv + cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data)
    }

    private fun cipher(mode: Int, key: ByteArray, iv: ByteArray) = Cipher.getInstance("AES/GCM/NoPadding").apply {
        init(mode, SecretKeySpec(key, 0, SegmentCipher.KEY_SIZE, "AES"), GCMParameterSpec(128, iv))
        updateAAD(sessionKey)
    }

    private companion object {
        const val IV_SIZE = 12
    }
}
