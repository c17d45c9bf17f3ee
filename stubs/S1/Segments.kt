/*
 * Stand-in for outside code under short names (S1.f, S1.q_2, S1.n_2, S1.s_2): a small segmented
 * byte buffer, its segment ring, select options and segmented bytes, written from the callers in
 * app.bytes. Only the members those callers use, plus a way to fill each.
 */
package S1

import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.nio.charset.Charset

/** One segment of a buffer's ring: bytes [b, c) of [a] are readable; [f] is the next segment. */
class q_2(var a: ByteArray, var b: Int = 0, var c: Int = a.size) {
    var f: q_2? = null
}

/** A buffer of bytes held in a ring of segments starting at [i] (null when empty). */
class f {
    var i: q_2? = null

    /** Appends [bytes] in new segments of at most [segmentSize] bytes each. */
    fun write(bytes: ByteArray, segmentSize: Int = 8192): f {
        for (start in bytes.indices step segmentSize) {
            val s = q_2(bytes.copyOfRange(start, minOf(start + segmentSize, bytes.size)))
            val head = i
            if (head == null) i = s else tail(head).f = s
            s.f = i
        }
        return this
    }

    /** The byte at [pos] from the head. */
    fun b(pos: Long): Byte {
        var s = i
        var p = pos
        while (s != null) {
            if (p < s.c - s.b) return s.a[s.b + p.toInt()]
            p -= s.c - s.b
            s = s.f.takeIf { it !== i }
        }
        throw IndexOutOfBoundsException("pos=$pos")
    }

    /** Reads and removes [n] bytes as a string in [charset]. */
    fun j(n: Long, charset: Charset): String = String(take(n), charset)

    /** Removes [n] bytes. */
    fun t(n: Long) {
        take(n)
    }

    private fun take(n: Long): ByteArray {
        if (n > size()) throw EOFException("wanted $n bytes, have ${size()}")
        val out = ByteArrayOutputStream()
        while (out.size() < n) {
            val s = i!!
            val k = minOf(n - out.size(), (s.c - s.b).toLong()).toInt()
            out.write(s.a, s.b, k)
            s.b += k
            if (s.b == s.c) i = if (s.f === s) null else s.f.also { tail(s).f = it }
        }
        return out.toByteArray()
    }

    private fun size(): Long {
        var s = i
        var n = 0L
        while (s != null) {
            n += s.c - s.b
            s = s.f.takeIf { it !== i }
        }
        return n
    }

    private fun tail(head: q_2): q_2 {
        var s = head
        while (s.f !== head) s = s.f!!
        return s
    }
}

/**
 * Select options: [j] is their trie as read by selectPrefix. A node is a scan (-count, the option
 * finished here or -1, count bytes, one step) or a select (count, option or -1, count bytes, count
 * steps); a step is an option index, or the negated position of the next node.
 */
class n_2(val j: IntArray) {
    companion object {
        /** Builds the trie of [options]; the first of equal options wins. */
        fun of(vararg options: ByteArray): n_2 {
            val root = Node()
            options.forEachIndexed { index, option ->
                var node = root
                for (byte in option) node = node.kids.getOrPut(byte.toInt() and 0xff) { Node() }
                if (node.index == -1) node.index = index
            }
            val out = ArrayList<Int>()
            root.emit(out)
            return n_2(out.toIntArray())
        }
    }

    private class Node {
        val kids = java.util.TreeMap<Int, Node>()
        var index = -1

        fun emit(out: MutableList<Int>) {
            val targets = ArrayList<Node>()
            if (kids.size == 1) {
                // A scan runs down the chain of single-child nodes that finish no option.
                val bytes = ArrayList<Int>()
                var node = this
                do {
                    val kid = node.kids.firstEntry()
                    bytes += kid.key
                    node = kid.value
                } while (node.index == -1 && node.kids.size == 1)
                out += -bytes.size
                out += index
                out += bytes
                targets += node
            } else {
                out += kids.size
                out += index
                out += kids.keys
                targets += kids.values
            }
            val steps = out.size
            targets.forEach { out += 0 }
            targets.forEachIndexed { k, node ->
                out[steps + k] = if (node.kids.isEmpty()) node.index else -out.size.also { node.emit(out) }
            }
        }
    }
}

/** Segmented bytes: the segments [m], and in [n] the running end offset of each segment. */
class s_2(val m: Array<ByteArray>) {
    val n: IntArray = IntArray(m.size).also { ends ->
        var end = 0
        m.forEachIndexed { k, segment -> end += segment.size; ends[k] = end }
    }
}
