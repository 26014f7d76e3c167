/*
 * Digests the UTF-8 bytes of str; %02x keeps leading zeros, so byte 0x0a prints as "0a", not "a".
 */
package miderex.app.utils

import java.security.MessageDigest

object MD5 {
    /**
     * 32位小写十六进制MD5
     */
    fun getMD5Code(str: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(str.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
