/*
 * Produces lowercase hex digests of a string's UTF-8 bytes, either with MD5 or SHA-256 through
 * MessageDigest, or with a keyed SipHash hasher that every call shares.
 */
package com.aliyun.ide.common

import com.zackehh.siphash.SipHash
import com.zackehh.siphash.SipHashCase
import java.security.MessageDigest

private var sipHasher: SipHash = SipHash("SIPHASH_KEY_HERE".toByteArray())

fun String.md5(): String {
  return hashString(this, "MD5")
}

fun String.sha256(): String {
  return hashString(this, "SHA-256")
}

/**
 * %02x pads each byte to two digits, so byte 10 becomes 0a and byte -1 becomes ff.
 */
private fun hashString(input: String, algorithm: String): String {
  return MessageDigest.getInstance(algorithm)
    .digest(input.toByteArray())
    .fold("", { str, it -> str + "%02x".format(it) })
}

fun String.sipHash24(): String {
  return sipHasher.hash(this.toByteArray()).getHex(SipHashCase.LOWER)
}
