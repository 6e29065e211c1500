package com.cyriren.driver.utils.sms

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * The app's hash for the SMS retriever: the server ends its verification SMS with it, so that the
 * SMS reaches this app. One 11-character hash per signing certificate.
 */
class AppSignatureHelper(context: Context) : ContextWrapper(context) {

    val appSignatures: ArrayList<String>
        get() {
            val hashes = ArrayList<String>()
            try {
                @Suppress("DEPRECATION")
                val signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures ?: return hashes
                signatures.mapNotNullTo(hashes) { hash(packageName, it.toCharsString()) }
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return hashes
        }

    // SHA-256 of "<package> <signature>", the first 9 bytes in base64 without padding: 11 characters.
    private fun hash(packageName: String, signature: String): String? {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update("$packageName $signature".toByteArray(StandardCharsets.UTF_8))
            val bytes = digest.digest().copyOfRange(0, 9)
            Base64.encodeToString(bytes, Base64.NO_PADDING or Base64.NO_WRAP).substring(0, 11)
        } catch (e: NoSuchAlgorithmException) {
            null
        }
    }
}
