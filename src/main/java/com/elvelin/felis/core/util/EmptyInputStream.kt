/*
 * Input stream with no data, so every single-byte read reports end of stream.
 */
package com.elvelin.felis.core.util

import java.io.InputStream

class EmptyInputStream : InputStream() {
    override fun read() = -1
}
