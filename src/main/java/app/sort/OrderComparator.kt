/*
 * Orders any two values through their own compareTo: ascending when order is 0 and swapped for any
 * other value. reversed flips between the two shared instances, and values that are not Comparable
 * fail the cast.
 */
package app.sort

class OrderComparator(@JvmField val order: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        return when (order) {
            0 -> {
                a as Comparable<Any?>
                b as Comparable<Any?>
                a.compareTo(b)
            }
            else -> {
                a as Comparable<Any?>
                b as Comparable<Any?>
                b.compareTo(a)
            }
        }
    }

    /**
     * Any nonzero order, not just 1, reverses to NATURAL_ORDER.
     */
    override fun reversed(): Comparator<Any?> {
        return when (order) {
            0 -> REVERSE_ORDER
            else -> NATURAL_ORDER
        }
    }

    companion object {
        @JvmField
        val NATURAL_ORDER: OrderComparator = OrderComparator(0)

        @JvmField
        val REVERSE_ORDER: OrderComparator = OrderComparator(1)
    }
}
