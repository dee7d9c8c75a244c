/*
 * Sorts a live thread into a short category label, mostly from its lowercased name, so thread
 * counts can be grouped. The rules in getThreadCategory are tried from top to bottom and the first
 * match wins. Names starting with "pool-" or "thread-" are refined by identifyPool and
 * identifyThread, which scan the thread's current stack frames. Anything left unmatched becomes
 * "other".
 */
package com.elvelin.felis.core.threadstatistics

import javax.inject.Inject

class ThreadIdentifier @Inject constructor() {

    fun getThreadCategory(thread: Thread): String {
        val name = thread.name.lowercase()
        // Lowercasing makes every name rule case-insensitive. Order decides overlaps:
        // "pool-3-okhttp" gives "okhttp" at the okhttp check, because that comes before the
        // "pool-" prefix rule.
        return when {
            name.startsWith("lottie-") -> "lottie"
            name.startsWith("queue-") -> "appsflyer"
            name.contains("firebase") -> "firebase"
            // This is a bare prefix match, so any name beginning with "cb" lands here unless an
            // earlier rule matched first, not only names in a "cb-" form.
            name.startsWith("cb") -> "chartboost"
            name.startsWith("backgroundhandlerthread") -> "bidmachine"
            name.contains("fyber") ||
                    name.contains("iaconcurrencyutil") ||
                    name.contains("eventcollectorhandlerthread") -> "fyber"

            name.contains("iron") ||
                    name.contains("networkservice") ||
                    name.contains("eventthread") ||
                    name.contains("isadplayer") ||
                    name == "publisher-callbacks" ||
                    name == "tt" ||
                    name == "javabridge" ||
                    name.contains("mediationbackground") ||
                    name.contains("adapterbackground") -> "ironsource"

            name.contains("adworker") -> "google"
            name.contains("applovin") -> "applovin"
            name.contains("bugsnag") -> "bugsnag"
            name.contains("mbridge") ||
                    name.contains("mb-") ||
                    name.contains("mb_") ||
                    name.startsWith("rv-") ||
                    name.startsWith("loader:") ||
                    name == "networkdispatcher" ||
                    name == "nwtthreadpool" ||
                    name == "socketthreadpool" ||
                    name == "report_timer" ||
                    name == "commonthreadpool" -> "mobvista"

            name.contains("fyber") -> "fyber"
            name.contains("billing") -> "billing"
            name.contains("exo") -> "exoplayer"
            name.contains("okhttp") -> "okhttp"
            name.startsWith("tim-") ||
                    name.startsWith("imagereader-") ||
                    name == "lthread" ||
                    name == "configbootstraphandler" ||
                    name == "pinghandlerthread" ||
                    name == "threadpoolforeg" ||
                    name == "yc" -> "inmobi"

            name.startsWith("binder") -> "binder"
            // Only these two prefixes pay for reading the stack trace, and every name rule above
            // is checked before them.
            name.startsWith("pool-") -> identifyPool(thread.stackTrace)
            name.startsWith("thread-") -> identifyThread(thread.stackTrace)
            name.startsWith("asynctask") -> "asynctask"
            name.startsWith("timer-") -> "timer"
            name.startsWith("gads-") -> "gads"
            else -> "other"
        }
    }

    /**
     * Frame matches are case-sensitive, unlike the name rules, and are tried in order. Frames
     * mentioning both "amazon" and "kidoz" give "pool-amazon". A thread with no frames, which
     * getStackTrace can return once the thread has ended, falls to plain "pool".
     */
    private fun identifyPool(stackTrace: Array<StackTraceElement>): String {
        return when {
            stackTrace.contains("appsflyer") -> "pool-appsflyer"
            stackTrace.contains("amazon") -> "pool-amazon"
            stackTrace.contains("chartboost") -> "pool-chartboost"
            stackTrace.contains("kidoz") -> "pool-kidoz"
            stackTrace.contains("unity3d") -> "pool-applifier"
            else -> "pool"
        }
    }

    private fun identifyThread(stackTrace: Array<StackTraceElement>): String {
        return when {
            stackTrace.contains("okhttp") -> "thread-okhttp"
            stackTrace.contains("exoplayer") -> "thread-exoplayer"
            stackTrace.contains("kidoz") -> "thread-kidoz"
            stackTrace.contains("applovin") -> "thread-applovin"
            else -> "thread"
        }
    }

    /**
     * Returns true when any frame's class name or method name contains the text. File names and
     * line numbers are never examined.
     */
    private fun Array<StackTraceElement>.contains(stacktrace: String) =
        any { it.className.contains(stacktrace) || it.methodName.contains(stacktrace) }
}
