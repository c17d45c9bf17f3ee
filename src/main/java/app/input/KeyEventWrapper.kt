/*
 * Wraps a KeyEvent so that equality, hashing and the string form delegate to that one wrapped
 * event.
 */
package app.input

import android.view.KeyEvent

class KeyEventWrapper(val event: KeyEvent) {
    override fun equals(other: Any?): Boolean {
        if (other is KeyEventWrapper) {
            return event == other.event
        }

        return false
    }

    override fun hashCode(): Int {
        return event.hashCode()
    }

    override fun toString(): String {
        return "KeyEvent(nativeKeyEvent=$event)"
    }
}
