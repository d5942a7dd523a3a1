package com.ixrevan.sns.prooface.service

import java.util.Random

/**
 * The inner cipher of a liveness segment. [generateKey] draws the segment key from a seed that
 * the session key gives; [encrypt] XORs each byte with the key byte and a stream drawn from the
 * key seed, so applying it again with the same key decrypts.
 */
internal object SegmentCipher {

    const val KEY_SIZE = 16

    /** 16 bytes from java.util.Random(seed): the same seed gives the same key on both ends. */
    fun generateKey(seed: Long): ByteArray = ByteArray(KEY_SIZE).also { Random(seed).nextBytes(it) }

    /** The [length] bytes of [data] from [offset], XORed with [keyByte] and Random([keySeed])'s bytes. */
    fun encrypt(data: ByteArray, offset: Int, length: Int, keyByte: Byte, keySeed: Long): ByteArray {
        val stream = ByteArray(length).also { Random(keySeed).nextBytes(it) }
        return ByteArray(length) { i -> (data[offset + i].toInt() xor stream[i].toInt() xor keyByte.toInt()).toByte() }
    }
}
