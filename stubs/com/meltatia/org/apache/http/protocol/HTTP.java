/*
 * Stand-in: the one member of the (relocated) Apache HttpCore class HTTP that the repo's
 * CharArrayBuffer calls. The library itself is not in the repo under this package name.
 */
package com.meltatia.org.apache.http.protocol;

public final class HTTP {
    private HTTP() {
    }

    /** True for the whitespace characters of RFC 2616: space, tab, CR and LF. */
    public static boolean isWhitespace(final char ch) {
        return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
    }
}
