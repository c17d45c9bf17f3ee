/*
 * Tests okio Buffer line reading and Options prefix selection, SegmentedByteString segment lookup,
 * and this package's hex-digit helpers and tables. The Suppress annotation lets the test reach
 * okio internals such as Segment, head, size and selectPrefix. buf builds a buffer one segment at
 * a time, so lines and options can be made to cross segment borders.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "INVISIBLE_SETTER")

package app.bytes

import okio.Buffer
import okio.ByteString.Companion.encodeUtf8
import okio.Options
import okio.Segment
import okio.SegmentedByteString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class BytesTest {
    // Segments of at most seg bytes, linked into the ring by hand; shared, so okio never pools them.
    private fun buf(s: String, seg: Int = 8192) = Buffer().apply {
        // chunked splits the bytes into runs of at most seg; with seg 1, every byte sits in its
        // own segment.
        for (part in s.toByteArray().asList().chunked(seg)) {
            val segment = Segment(part.toByteArray(), 0, part.size, true, false)
            val h = head
            // An empty buffer gets a one-segment ring that points at itself. Otherwise push on
            // head.prev, the tail, inserts before head, which keeps the bytes in order.
            if (h == null) head = segment.apply { next = this; prev = this } else h.prev!!.push(segment)
            // size is kept in step by hand, because the ring was linked without Buffer's write
            // methods.
            size += part.size
        }
    }
    // okio drops an option that comes after its own prefix, so "abcd" (0) comes before "ab" (1).
    private val options = Options.of("abcd".encodeUtf8(), "ab".encodeUtf8(), "x".encodeUtf8())

    @Test fun job() {
        val b = buf("one\nabcd!")
        // 3 is the index of '\n' in "one\n". The newline is consumed with the line, leaving
        // "abcd!".
        assertEquals("one", b.readUtf8Line(3))
        // Returns the index of the matching option, 0 for "abcd", and consumes only those bytes,
        // leaving "!".
        assertEquals(0, b.selectPrefix(options, false))
        for (v in 0..15) {
            assertEquals(v, hexDigitToInt(HEX_DIGITS[v]))
            assertEquals(HEX_DIGITS[v], HEX_DIGIT_BYTES[v].toInt().toChar())
        }
        // Segments of 3 and 4 bytes. The directory lists cumulative ends 3 and 7, then each
        // segment's start position, both 0.
        val s = SegmentedByteString(arrayOf(ByteArray(3), ByteArray(4)), intArrayOf(3, 7, 0, 0))
        // Bytes 0 and 2 lie before end 3, so in segment 0; bytes 3 and 6 lie before end 7, so in
        // segment 1.
        assertEquals(listOf(0, 0, 1, 1), listOf(0, 2, 3, 6).map { s.findSegmentIndex(it) })
    }

    @Test fun lineEnds() {
        // Segment size 1 splits the "\r\n" across a border, and "ab" drops its '\r' all the same.
        val b = buf("ab\r\n\nc", 1)
        assertEquals("ab", b.readUtf8Line(3))
        // The remaining "\nc" has its newline at index 0, which gives an empty line.
        assertEquals("", b.readUtf8Line(0))
        assertEquals("c", b.readString(1, Charsets.UTF_8))
    }

    @Test fun selectAcrossSegmentBorders() {
        // Every byte is its own segment. "abcz" falls back to "ab" (1), "ay" and "a" match nothing
        // (-1), and "abc" and "ab" end the data yet still return the complete "ab".
        mapOf("abcd!" to 0, "xy" to 2, "abcz" to 1, "ay" to -1, "abc" to 1, "ab" to 1, "a" to -1)
            .forEach { (s, want) -> assertEquals(s, want, buf(s, 1).selectPrefix(options, false)) }
        // With selectTruncated true, data that ends while "abcd" could still match gives -2, even
        // after "ab" matched; an empty buffer also gives -2.
        listOf("abc", "ab", "a", "").forEach { assertEquals(it, -2, buf(it, 1).selectPrefix(options, true)) }
    }

    @Test fun hexDigitCases() {
        // Upper-case digits are accepted, and a character outside the hex range throws.
        assertEquals(11, hexDigitToInt('B'))
        assertThrows(IllegalArgumentException::class.java) { hexDigitToInt('g') }
    }
}
