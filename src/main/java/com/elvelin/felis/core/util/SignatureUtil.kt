package com.elvelin.felis.core.util

import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import com.elvelin.felis.base.utils.logger

/**
 * Class for getting what official signatures the app has associated with it.
 */
object SignatureUtil {

  /**
   * Returns a [List] of SHA-1 hashes of the signatures that the given [packageName] has.
   */
  fun getSignatures(context: Context, packageName: String): List<String> {
    // Below API 28 only the deprecated signatures field exists, so the legacy path yields at most
    // one hash.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      getSignaturesApi28(context, packageName)
    } else {
      getSignaturesLegacyApi(context, packageName)
    }
  }

  /**
   * Get signatures using the API 28 or above invocations.
   */
  @TargetApi(Build.VERSION_CODES.P)
  private fun getSignaturesApi28(context: Context, packageName: String): List<String> {
    // Any lookup failure, such as an unknown package, yields an empty list rather than throwing to
    // the caller.
    val info: PackageInfo = try {
      context.packageManager.getPackageInfoCompat(
          packageName,
          PackageManager.GET_SIGNING_CERTIFICATES
      )
    } catch (e: Exception) {
      logger().error("Error occurred when retrieving signatures", e)
      return emptyList()
    }

    val signingInfo = info.signingInfo
    if (signingInfo == null) {
      logger().error("Error occurred when retrieving signatures")
      return emptyList()
    }

    // With multiple signers the rotation history is not reported, so the current APK signers are
    // used; otherwise the full certificate history is returned, oldest first.
    val signers = if (signingInfo.hasMultipleSigners()) {
      signingInfo.apkContentsSigners
    } else {
      signingInfo.signingCertificateHistory
    }
    return signers.map { it.toSha1Hash() }
  }

  /**
   * Get signatures using the pre API 28 invocations.
   */
  @Suppress("DEPRECATION")
  private fun getSignaturesLegacyApi(context: Context, packageName: String): List<String> {
    return try {
      val info = context.packageManager.getPackageInfoCompat(packageName, PackageManager.GET_SIGNATURES)
      // Only the first signature is hashed; a null or empty array gives an empty list, though an
      // empty array reaches get(0) and is caught below.
      info.signatures?.get(0)?.toSha1Hash()?.let { listOf(it) } ?: listOf()
    } catch (e: Exception) {
      logger().error("Error occurred when retrieving signatures", e)
      listOf()
    }
  }

  /**
   * Helper [Signature] extension for retrieving the SHA-1 hash.
   */
  private fun Signature.toSha1Hash(): String {
    // The hash covers the raw certificate bytes, not a string form of the signature.
    val bytes = toByteArray()
    return bytes.toSha1Hash()
  }
}
