/*
 * A growable char buffer: characters are appended at the current length, the backing array grows
 * when space runs out, and reads, searches and substrings are bounded by that length rather than
 * by the array size.
 */
package com.meltatia.org.apache.http.util;

@Deprecated
public final class CharArrayBuffer {

    /**
     * Only positions below length hold appended content; the rest of the array is spare capacity.
     */
    private char[] buffer;
    private int length;

    /**
     * 创建指定容量的缓冲区。
     */
    public CharArrayBuffer(final int capacity) {
        super();
        // Negative capacity is rejected; zero is allowed, and the buffer then grows on the first
        // append.
        if (capacity < 0) {
            throw new IllegalArgumentException("Buffer capacity may not be negative");
        }
        this.buffer = new char[capacity];
    }

    private void expand(final int newlen) {
        // At least doubles the capacity and copies only the used characters; for example, capacity
        // 4 with newlen 5 grows to 8, and capacity 0 with newlen 3 grows to 3.
        char newbuffer[] = new char[Math.max(this.buffer.length << 1, newlen)];
        System.arraycopy(this.buffer, 0, newbuffer, 0, this.length);
        this.buffer = newbuffer;
    }

    /**
     * 返回指定索引处的字符。
     */
    public char charAt(final int index) {
        // Only the array bounds are checked here, so indices at or past length still return
        // spare-array characters.
        return this.buffer[index];
    }

    /**
     * 返回指定字符在给定范围内首次出现的索引，未找到时返回 -1。
     */
    public int indexOf(final int ch, int from, int to) {
        // Clamps from to 0 and to to length; an empty or reversed range, such as from 5 to 3,
        // returns -1.
        int beginIndex = from < 0 ? 0 : from;
        final int endIndex = to > this.length ? this.length : to;
        if (beginIndex > endIndex) {
            return -1;
        }
        for (int i = beginIndex; i < endIndex; i++) {
            if (this.buffer[i] == ch) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 返回指定范围内的子字符串。
     */
    public String substring(final int from, final int to) {
        // to may equal length, so substring(0, length()) returns the whole content.
        if (from < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (to > this.length) {
            throw new IndexOutOfBoundsException();
        }
        if (from > to) {
            throw new IndexOutOfBoundsException();
        }
        return new String(this.buffer, from, to - from);
    }

    /**
     * 返回指定范围内的子字符串。
     * <p>
     * 此方法返回的子字符串不包括首尾空白。
     */
    public String substringTrimmed(final int from, final int to) {
        if (from < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (to > this.length) {
            throw new IndexOutOfBoundsException();
        }
        if (from > to) {
            throw new IndexOutOfBoundsException();
        }
        int beginIndex = from;
        int endIndex = to;
        // Strips from both ends the characters HTTP.isWhitespace accepts; a range of only such
        // characters gives an empty string.
        while (beginIndex < endIndex && com.meltatia.org.apache.http.protocol.HTTP.isWhitespace(this.buffer[beginIndex])) {
            beginIndex++;
        }
        while (endIndex > beginIndex && com.meltatia.org.apache.http.protocol.HTTP.isWhitespace(this.buffer[endIndex - 1])) {
            endIndex--;
        }
        return new String(this.buffer, beginIndex, endIndex - beginIndex);
    }

    /**
     * 确保此缓冲区具有指定的可用容量。
     */
    public void ensureCapacity(final int required) {
        // required is the free space wanted beyond length, not the total size; for example, with
        // length 10, capacity 16 and required 8, the buffer grows to 32.
        if (required <= this.buffer.length - this.length) {
            return;
        }
        int newlen = this.length + required;
        expand(newlen);
    }

    /**
     * 清空缓冲区。
     */
    public void clear() {
        // Keeps the array and its old characters; they become spare capacity.
        this.length = 0;
    }

    /**
     * 追加指定字符。
     */
    public void append(char ch) {
        final int newlen = this.length + 1;
        if (newlen > this.buffer.length) {
            expand(newlen);
        }
        this.buffer[this.length] = ch;
        this.length = newlen;
    }

    /**
     * 附加指定的字符串。
     */
    public void append(String str) {
        if (str == null) {
            // A null string is appended as the four characters "null".
            str = "null";
        }
        final int strlen = str.length();
        final int newlen = this.length + strlen;
        if (newlen > this.buffer.length) {
            expand(newlen);
        }
        str.getChars(0, strlen, this.buffer, this.length);
        this.length = newlen;
    }

    /**
     * 返回指定字符首次出现的索引。
     */
    public int indexOf(final int ch) {
        return indexOf(ch, 0, this.length);
    }

    /**
     * 返回此缓冲区的字符串表示形式。
     */
    @Override
    public String toString() {
        return new String(this.buffer, 0, this.length);
    }

    /**
     * 返回实际长度。
     */
    public int length() {
        return this.length;
    }

}
