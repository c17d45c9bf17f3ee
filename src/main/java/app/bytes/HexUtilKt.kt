@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE")

package app.bytes

import okio.SegmentedByteString

/**
 * Index i is the lowercase digit for value i.
 */
val HEX_DIGITS: CharArray = charArrayOf(
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
)

/**
 * Accepts either case, so 'B' and 'b' both give 11. Any other char throws.
 */
fun hexDigitToInt(c: Char): Int {
    return when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}

/**
 * Searches for pos + 1 in directory. Example: with directory = [3, 7], pos 2 finds 3 and gives 0,
 * and pos 3 misses and gives insertion point 1.
 */
fun SegmentedByteString.findSegmentIndex(pos: Int): Int {
    val wantedIndex = pos + 1 // Binary search of the directory for pos + 1.
    val searchInIndex = directory.binarySearch(wantedIndex, 0, segments.size)
    return when {
        searchInIndex >= 0 -> searchInIndex // Found a match at a boundary.
        else -> searchInIndex.inv() // Not found: use the insertion point.
    }
}
