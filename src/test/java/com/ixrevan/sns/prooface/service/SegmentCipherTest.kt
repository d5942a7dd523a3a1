/*
 * Checks the two layers a liveness segment is sealed with. The inner layer is
 * SegmentCipher.encrypt with a key derived from the session key. The outer layer is
 * SegmentStore.encrypt, which the test opens the way the server would: AES-GCM with the IV in
 * front and the session key as associated data. It also checks that a wrong session key or a short
 * one is refused.
 */
package com.ixrevan.sns.prooface.service

import android.util.Base64
import java.nio.ByteBuffer
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
internal class SegmentCipherTest {

    private fun storeFor(sessionKey: ByteArray) = SegmentStore().apply { updateKey(Base64.encodeToString(sessionKey, Base64.NO_WRAP)) }

    // As the server opens the seal: AES-GCM, IV in front, the session key as associated data.
    private fun open(sealed: ByteArray, key: ByteArray, sessionKey: ByteArray): ByteArray = Cipher.getInstance("AES/GCM/NoPadding").run {
        // The first 12 bytes are the IV, the tag is 128 bits, and only the key's first 16 bytes
        // are used.
        init(Cipher.DECRYPT_MODE, SecretKeySpec(key, 0, 16, "AES"), GCMParameterSpec(128, sealed, 0, 12))
        updateAAD(sessionKey)
        doFinal(sealed, 12, sealed.size - 12)
    }

    @Test
    fun `a segment sealed as the view model seals it opens only with its session's keys`() {
        val sessionKey = ByteArray(16) { it.toByte() }
        // The key comes from the session key's first 8 bytes, read as a big-endian long.
        val key = SegmentCipher.generateKey(ByteBuffer.wrap(sessionKey).getLong(0))
        val keySeed = ByteBuffer.wrap(key).getLong(0)
        val data = "{\"token\":\"stub-token\"}".toByteArray()

        val inner = SegmentCipher.encrypt(data, 0, data.size, key[0], keySeed)
        assertFalse(inner.contentEquals(data))
        val sealed = storeFor(sessionKey).encrypt(inner, key)

        // The server derives the same key from the session key and opens both layers.
        val opened = open(sealed, SegmentCipher.generateKey(ByteBuffer.wrap(sessionKey).getLong(0)), sessionKey)
        // Applying SegmentCipher.encrypt again with the same key byte and seed gives back the
        // plain data, so the inner layer undoes itself.
        assertArrayEquals(data, SegmentCipher.encrypt(opened, 0, opened.size, key[0], keySeed))

        assertThrows(AEADBadTagException::class.java) { open(sealed, key, ByteArray(16)) }
        // updateKey refuses a 4-byte session key.
        assertThrows(IllegalArgumentException::class.java) { storeFor(ByteArray(4)) }
    }
}
