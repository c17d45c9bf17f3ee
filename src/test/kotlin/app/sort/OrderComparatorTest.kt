/*
 * Checks that NATURAL_ORDER sorts ascending and REVERSE_ORDER descending. reversed() on either
 * must return the other existing instance, not a new comparator, as assertSame requires.
 */
package app.sort

import app.sort.OrderComparator.Companion.NATURAL_ORDER
import app.sort.OrderComparator.Companion.REVERSE_ORDER
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class OrderComparatorTest {
    @Test fun orders() {
        assertEquals(listOf(1, 2, 3), listOf(2, 3, 1).sortedWith(NATURAL_ORDER))
        assertEquals(listOf(3, 2, 1), listOf(2, 3, 1).sortedWith(REVERSE_ORDER))
        assertSame(REVERSE_ORDER, NATURAL_ORDER.reversed())
        assertSame(NATURAL_ORDER, REVERSE_ORDER.reversed())
    }
}
