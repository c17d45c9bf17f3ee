@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.bytes

import okio.Buffer
import okio.Options
import okio.Segment
import java.io.EOFException

/**
 * Index i holds the lowercase hex digit for value i (0..15), one byte per digit.
 */
val HEX_DIGIT_BYTES: ByteArray = "0123456789abcdef".toByteArray(kotlin.text.Charsets.UTF_8)

@Throws(EOFException::class)
fun Buffer.readUtf8Line(limit: Long): String {
    // The limit > 0 test keeps get from being asked for index -1 on an empty line. Example: limit 3
    // with byte 2 equal to 13 gives readString 2 bytes and skip 2; otherwise readString gets limit
    // and skip gets 1.
    return if (limit > 0L && get(limit - 1) == 13.toByte()) { // Check if the previous byte was a return character.
        // Get the String and skip the CRLF pair.
        val result = readString(limit - 1, kotlin.text.Charsets.UTF_8)
        skip(2L) // Skip "\r\n".

        result
    } else {
        val result = readString(limit, kotlin.text.Charsets.UTF_8)
        skip(1L) // Skip "\n".

        result
    }
}

/**
 * Returns an option index, or -1 when nothing matches. An empty buffer returns -2 when
 * selectTruncated is set. So does a buffer that ends inside the trie.
 */
fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean): Int {
    val head = this.head ?: return if (selectTruncated) {
        -2
    } else {
        -1
    }
    var seg: Segment? = head

    var data = head.data
    var pos = head.pos
    var limit = head.limit

    val trie = options.trie
    var triePos = 0

    // Holds the last option completed along the path, so a mismatch deeper in still returns the
    // shorter match.
    var prefixIndex = -1
    navigateTrie@ while (true) {
        // Each node starts with two ints: a scan or select count, then the option index finished
        // at this node or -1.
        val scanOrSelect = trie[triePos++]
        val possibleNextStep = trie[triePos++]
        if (possibleNextStep != -1) {
            prefixIndex = possibleNextStep
        }

        val nextStep: Int
        if (seg == null) {
            // We are out of bytes prematurely.
            break
        } else if (scanOrSelect < 0) {

            // Scan: take multiple bytes from the buffer and the trie, looking for any mismatch.
            val scanByteCount = scanOrSelect * -1
            val trieLimit = triePos + scanByteCount
            while (true) {
                // Masking to 0..255 lets bytes at or above 0x80 match the non-negative trie
                // values.
                val byte = data[pos++].toInt() and 0xff
                if (byte != trie[triePos++]) return prefixIndex // Fail 'cause we found a mismatch.
                val scanComplete = triePos == trieLimit

                // Advance to another buffer segment if this one is exhausted.
                if (pos == limit) {
                    seg = seg!!.next
                    pos = seg!!.pos
                    limit = seg!!.limit
                    data = seg!!.data
                    // Segments form a ring, so reaching head again means the data is used up.
                    if (seg === head) {
                        if (!scanComplete) break@navigateTrie // We're exhausted, and we have scan elements to process.
                        // A null seg makes the next loop pass record that node's prefix index,
                        // then stop.
                        seg = null // We were exhausted at the end of the scan.
                    }
                }

                if (scanComplete) {
                    nextStep = trie[triePos]
                    break // We're fully scanned, and we have nextStep to process.
                }
            }
        } else {
            // Select: take one byte from the buffer and find a match in the trie.
            val byte = data[pos++].toInt() and 0xff
            // A count of n is followed by n candidate bytes and then n steps. Example: with n 2, a
            // match at offset 1 takes the step at offset 3.
            val selectLimit = triePos + scanOrSelect
            while (true) {
                if (triePos == selectLimit) return prefixIndex // Fail 'cause we didn't find a match.

                if (byte == trie[triePos]) {
                    nextStep = trie[triePos + scanOrSelect]
                    break
                }

                triePos++
            }

            // Advance to another buffer segment if this one is exhausted.
            if (pos == limit) {
                seg = seg!!.next
                pos = seg!!.pos
                limit = seg!!.limit
                data = seg!!.data
                if (seg === head) {
                    seg = null // No more segments! The next trie node will be our last.
                }
            }
        }

        // A non-negative step is an option index. A negative step is the negated trie position of
        // the next node.
        if (nextStep >= 0) return nextStep // Found a match.
        triePos = -nextStep // Found another node to continue the search.
    }

    // We ran out of buffers before running out of trie.
    return if (selectTruncated) {
        -2
    } else {
        prefixIndex
    }
}
