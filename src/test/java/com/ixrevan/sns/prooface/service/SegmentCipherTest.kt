package com.ixrevan.sns.prooface.service

import android.util.Base64
import java.nio.ByteBuffer
import javax.crypto.AEADBadTagException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
internal class SegmentCipherTest {

    private fun storeFor(sessionKey: ByteArray) = SegmentStore().apply { updateKey(Base64.encodeToString(sessionKey, Base64.NO_WRAP)) }

    @Test
    fun `a segment sealed as the view model seals it opens only with its session's keys`() {
        val sessionKey = ByteArray(16) { it.toByte() }
        val key = SegmentCipher.generateKey(ByteBuffer.wrap(sessionKey).getLong(0))
        val keySeed = ByteBuffer.wrap(key).getLong(0)
        val data = "{\"token\":\"stub-token\"}".toByteArray()

        val inner = SegmentCipher.encrypt(data, 0, data.size, key[0], keySeed)
        assertFalse(inner.contentEquals(data))
        val sealed = storeFor(sessionKey).encrypt(inner, key)

        // The server derives the same key from the session key and opens both layers.
        val opened = storeFor(sessionKey).decrypt(sealed, SegmentCipher.generateKey(ByteBuffer.wrap(sessionKey).getLong(0)))
        assertArrayEquals(data, SegmentCipher.encrypt(opened, 0, opened.size, key[0], keySeed))

        assertThrows(AEADBadTagException::class.java) { storeFor(ByteArray(16)).decrypt(sealed, key) }
        assertThrows(IllegalArgumentException::class.java) { storeFor(ByteArray(4)) }
    }
}
