/*
 * Composes an outer NestedScrollDispatcherNode around two sibling inner ones that share a
 * DispatchHolder. It checks how scroll and fling calls on an inner node pass through its own
 * connection and the outer one. Each Rec consumes 10 of every event and logs what it was offered,
 * so both the order and the sums can be checked. Toggling the inner boxes through state then shows
 * which node the shared holder publishes as nodes attach and detach.
 */
package app.nestedscroll

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.unit.Velocity
import app.gestures.ScrollConnection
import app.input.DispatchHolder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NestedScrollDispatcherNodeTest {
    private val log = mutableListOf<String>()

    /**
     * Each callback consumes a fixed 10 on x, whatever it is offered, and logs the x values it
     * received under its name.
     */
    private inner class Rec(val name: String) : ScrollConnection {
        private fun o(what: String, vararg xs: Float) = log.add("$name $what ${xs.joinToString(" ")}")
        override fun onPreScroll(available: Offset, source: NestedScrollSource) =
            Offset(10f, 0f).also { o("pre", available.x) }
        override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource) =
            Offset(10f, 0f).also { o("post", consumed.x, available.x) }
        override suspend fun onPreFling(available: Velocity) = Velocity(10f, 0f).also { o("preFling", available.x) }
        override suspend fun onPostFling(consumed: Velocity, available: Velocity) =
            Velocity(10f, 0f).also { o("postFling", consumed.x, available.x) }
    }

    /**
     * Update does nothing, and identity equality means an element never compares equal to a
     * different instance.
     */
    private class El(val c: ScrollConnection, val h: DispatchHolder) : ModifierNodeElement<NestedScrollDispatcherNode>() {
        override fun create() = NestedScrollDispatcherNode(c, h)
        override fun update(node: NestedScrollDispatcherNode) {}
        override fun equals(other: Any?) = other === this
        override fun hashCode() = System.identityHashCode(this)
    }

    /**
     * Advances the main looper 100 ms, so composition and layout catch up with the latest state.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test fun chainsAndPublishes() {
        val outer = DispatchHolder()
        val shared = DispatchHolder()
        val (o, a, b) = listOf(El(Rec("O"), outer), El(Rec("A"), shared), El(Rec("B"), shared))
        var showA by mutableStateOf(true)
        var showB by mutableStateOf(false)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            Box(Modifier.then(o)) {
                if (showA) Box(Modifier.then(a))
                if (showB) Box(Modifier.then(b))
            }
        }
        idle()
        val nodeA = shared.node!!
        val x = Offset(100f, 0f)
        // Pre-scroll goes outer first: O takes 10 of 100, A is offered the remaining 90 and takes
        // 10, giving 20.
        assertEquals(Offset(20f, 0f), nodeA.onPreScroll(x, NestedScrollSource.UserInput))
        // Post-scroll goes inner first: A sees 0 consumed and 100 available, then O sees A's 10
        // consumed and 90 left; the result is the 20 consumed in total.
        assertEquals(Offset(20f, 0f), nodeA.onPostScroll(Offset.Zero, x, NestedScrollSource.UserInput))
        runBlocking {
            // Flings follow the same order and arithmetic as scrolls.
            assertEquals(Velocity(20f, 0f), nodeA.onPreFling(Velocity(100f, 0f)))
            assertEquals(Velocity(20f, 0f), nodeA.onPostFling(Velocity.Zero, Velocity(100f, 0f)))
        }
        val want = "O pre 100.0, A pre 90.0, A post 0.0 100.0, O post 10.0 90.0, " +
            "O preFling 100.0, A preFling 90.0, A postFling 0.0 100.0, O postFling 10.0 90.0"
        assertEquals(want, log.joinToString())
        // The inner holder's scopeFactory yields the very scope object that the outer holder
        // holds.
        assertSame(outer.scope, shared.scopeFactory!!())

        // Whatever node the holder holds once B attaches is still held after A detaches; only when
        // no inner box remains does the holder clear to null.
        showB = true
        idle()
        val nodeB = shared.node
        showA = false
        idle()
        assertSame(nodeB, shared.node)
        showB = false
        idle()
        assertNull(shared.node)
    }
}
