package app.bytes

import S1.f
import S1.n_2
import S1.s_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class BytesTest {
    private fun buf(s: String, seg: Int = 8192) = f().write(s.toByteArray(), seg)
    private val options = n_2.of("ab".toByteArray(), "abcd".toByteArray(), "x".toByteArray())

    @Test fun job() {
        val b = buf("one\nabcd!")
        assertEquals("one", b.readUtf8Line(3))
        assertEquals(1, b.selectPrefix(options, false))
        for (v in 0..15) {
            assertEquals(v, hexDigitToInt(HEX_DIGITS[v]))
            assertEquals(HEX_DIGITS[v], HEX_DIGIT_BYTES[v].toInt().toChar())
        }
        val s = s_2(arrayOf(ByteArray(3), ByteArray(4)))
        assertEquals(listOf(0, 0, 1, 1), listOf(0, 2, 3, 6).map { s.findSegmentIndex(it) })
    }

    @Test fun lineEnds() {
        val b = buf("ab\r\n\nc", 1)
        assertEquals("ab", b.readUtf8Line(3))
        assertEquals("", b.readUtf8Line(0))
        assertEquals("c", b.j(1, Charsets.UTF_8))
    }

    @Test fun selectAcrossSegmentBorders() {
        mapOf("abcd!" to 1, "xy" to 2, "abcz" to 0, "ay" to -1, "abc" to 0, "ab" to 0, "a" to -1)
            .forEach { (s, want) -> assertEquals(s, want, buf(s, 1).selectPrefix(options, false)) }
        listOf("abc", "ab", "a", "").forEach { assertEquals(it, -2, buf(it, 1).selectPrefix(options, true)) }
    }

    @Test fun hexDigitCases() {
        assertEquals(11, hexDigitToInt('B'))
        assertThrows(IllegalArgumentException::class.java) { hexDigitToInt('g') }
    }
}
