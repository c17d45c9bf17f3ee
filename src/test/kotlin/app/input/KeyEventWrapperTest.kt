/*
 * Checks that KeyEventWrapper behaves as a value over one KeyEvent. It equals another wrapper of
 * the same event and hashes like the event, but never equals the bare event, and toString names
 * the field nativeKeyEvent.
 */
package app.input

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyEventWrapperTest {
    @Test fun followsEvent() {
        val e = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)
        val w = KeyEventWrapper(e)
        assertEquals(w, KeyEventWrapper(e))
        assertEquals(e.hashCode(), w.hashCode())
        assertNotEquals(w, KeyEventWrapper(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B)))
        assertNotEquals(w, e)
        assertEquals("KeyEvent(nativeKeyEvent=$e)", w.toString())
    }
}
