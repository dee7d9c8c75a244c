/*
 * Static helpers for ad handling: they check and encode strings (empty HTML pages, VAST-looking
 * markup, Base64), compare dotted version strings, build a Play Store link, check whether a
 * package or a WebView is usable, and compute a standard deviation. No state is kept between
 * calls. getDefaultHtml reuses nullIfEmptyTag, and isWebViewAvailable tries isPackageEnabled on
 * two packages before falling back to CookieManager.
 */
package p.haeg.adnetwork

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import android.webkit.CookieManager
import kotlin.math.sqrt

object AdUtils {

    /**
     * Null input gives null, and input that trims to the bare html/head/body page (ignoring case)
     * also gives null. Blank input and any other page come back unchanged.
     */
    fun getDefaultHtml(untrimmedInput: String?): String? {
        val default = "<html><head></head><body></body></html>"
        return nullIfEmptyTag(untrimmedInput, default)
    }

    /**
     * Segments are compared as integers, left to right, so "1.10" vs "1.9" gives 1. When the
     * shared segments are equal, the version with more segments wins, so "1.2.3" vs "1.2" gives 1.
     * A non-numeric segment makes toInt throw NumberFormatException.
     */
    fun compareVersions(firstVersion: String, secondVersion: String): Int {
        // Identical strings return 0 here before any segment is parsed.
        if (firstVersion == secondVersion) {
            return 0
        }

        val firstVersionParts = firstVersion.split(".")
        val secondVersionParts = secondVersion.split(".")

        for (i in 0 until minOf(firstVersionParts.size, secondVersionParts.size)) {
            val firstPart = firstVersionParts[i].toInt()
            val secondPart = secondVersionParts[i].toInt()

            if (firstPart > secondPart) {
                return 1
            } else if (firstPart < secondPart) {
                return -1
            }
        }

        if (firstVersionParts.size > secondVersionParts.size) {
            return 1
        } else if (firstVersionParts.size < secondVersionParts.size) {
            return -1
        }

        return 0
    }

    fun buildPlayStoreUrl(applicationId: String?): String {
        return "https://play.google.com/store/apps/details?id=$applicationId"
    }

    /**
     * The empty string passes the length check but fails the regex, because the regex needs at
     * least one final group, so it returns false. Padding is accepted only as one or two trailing
     * '=' characters.
     */
    fun isBase64(content: String?): Boolean {
        if (content == null || content.length % 4 != 0) {
            return false
        }
        // Base64 should be of length byte "multiple of 4."
        val base64Pattern =
            "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$".toRegex()
        return base64Pattern.matches(content)
    }

    fun isVastXml(xml: String?): Boolean {
        // The prefix test ignores case but does not trim, so leading whitespace gives false. The
        // last two prefixes match markup whose '<' appears as the literal escape text
        // backslash-u003c. Null input gives false.
        return xml?.run {
            startsWith("<VAST", true)
                    || startsWith("< vast", true)
                    || startsWith("<?xml", true)
                    || startsWith("\\u003c?xml", true)
                    || startsWith("\\u003cVAST", true)
        } ?: false
    }

    fun encodeBase64(input: String?): String? {
        val result = input?.toByteArray(Charsets.UTF_8)?.let {
            // NO_WRAP keeps the output on one line with no inserted line breaks. Null input gives
            // null.
            Base64.encodeToString(it, Base64.NO_WRAP)
        }
        return result
    }

    /**
     * Returns null only for non-blank input that is at most 100 characters longer than emptyTag
     * and, once trimmed, equals it ignoring case. The length bound skips the trim for long input.
     * With a null emptyTag the equality never holds, so the input is returned as is.
     */
    fun nullIfEmptyTag(untrimmedInput: String?, emptyTag: String?): String? =
        untrimmedInput?.run {
            if (!isBlank() && length <= (emptyTag?.length ?: 0) + 100 &&
                trim().equals(emptyTag, ignoreCase = true)
            ) return null
            return untrimmedInput
        }

    @JvmStatic
    fun isPackageEnabled(context: Context, packageName: String): Boolean {
        return try {
            // From API 33 the PackageInfoFlags overload is used, and older levels use the
            // int-flags overload.
            val state = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0)
                ).applicationInfo?.enabled
            } else {
                context.packageManager.getPackageInfo(packageName, 0).applicationInfo?.enabled
            }
            // A missing applicationInfo counts as disabled. Any throwable, including a package
            // that is not installed, gives false.
            state == true
        } catch (ignore: Throwable) {
            false
        }
    }

    @Throws(ClassNotFoundException::class)
    fun loadClass(className: String): Class<*> {
        // Passing false for initialize loads the class without running its static initializers.
        return Class.forName(className, false, AdUtils::class.java.classLoader)
    }

    fun isWebViewAvailable(context: Context): Boolean {
        // An enabled WebView provider package is enough. Otherwise a CookieManager.getInstance
        // call that succeeds is taken as proof that WebView works, and any throwable gives false.
        return (isPackageEnabled(context, "com.google.android.webview") ||
                isPackageEnabled(context, "com.android.webview") ||
                try {
                    CookieManager.getInstance()
                    true
                } catch (ignore: Throwable) {
                    false
                })
    }

    /**
     * This is the population form, dividing by n through average(), and the result is truncated to
     * Long. For [2,4,4,4,5,5,7,9] the mean is 5, the mean squared deviation is 4, and the result
     * is 2. An empty list gives 0.
     */
    fun standardDeviation(listOfNumbers: List<Long>): Long {
        if (listOfNumbers.isEmpty()) return 0L
        val mean = listOfNumbers.sum().toDouble() / listOfNumbers.size
        return sqrt(listOfNumbers.asSequence()
            .map { (it - mean) * (it - mean) }
            .average()).toLong()
    }
}
