/*
 * Turns a modifier node into a nested scroll connection that sends each scroll and fling phase
 * both to its own wrapped connection and to the nearest ancestor node provided under the same
 * modifier local key. It also provides itself under that key, so descendants find it as their
 * ancestor. Pre phases ask the ancestor first and give the wrapped connection what is left. Post
 * phases ask the wrapped connection first and then pass the ancestor the adjusted amounts.
 * Attaching registers the node and its scopes in the shared dispatch holder; while detached, the
 * node acts as the top of the chain.
 */
package app.nestedscroll

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.modifier.ModifierLocalMap
import androidx.compose.ui.modifier.ModifierLocalModifierNode
import androidx.compose.ui.modifier.modifierLocalMapOf
import androidx.compose.ui.unit.Velocity
import app.gestures.ScrollConnection
import app.input.DispatchHolder
import kotlinx.coroutines.CoroutineScope

/**
 * Chains the wrapped connection with the nearest ancestor dispatcher found through the
 * MODIFIER_LOCAL_NESTED_SCROLL modifier local.
 */
class NestedScrollDispatcherNode(
    connection: ScrollConnection,
    val dispatchHolder: DispatchHolder,
) : Modifier.Node(),
    ModifierLocalModifierNode,
    NestedScrollConnection {
    /**
     * Every pre and post phase forwards to this connection, whatever part the ancestor takes.
     */
    val connection: NestedScrollConnection = connection

    /**
     * Built once per node and returned by providedValues, so every descendant resolving the key
     * gets this same node.
     */
    val providerHolder: ModifierLocalMap =
        modifierLocalMapOf(SamplerHolder.MODIFIER_LOCAL_NESTED_SCROLL to this)

    /**
     * Pre phases ask the ancestor first; connection gets the remainder. With 100 available and 30
     * taken by the ancestor, connection sees 70 and 30 plus its share is returned.
     */
    override suspend fun onPreFling(available: Velocity): Velocity {
        val parentPreConsumed = findParentNode()?.onPreFling(available) ?: Velocity.Zero
        val selfPreConsumed = connection.onPreFling(available - parentPreConsumed)
        return parentPreConsumed + selfPreConsumed
    }

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource,
    ): Offset {
        // Post phases run the other way: connection first, then the ancestor with consumed raised
        // and available lowered by that amount.
        val selfConsumed = connection.onPostScroll(consumed, available, source)
        val parent = findParentNode()
        // With consumed 10 and available 50, if connection takes 20 the ancestor sees consumed 30
        // and available 30; if it then takes 5, the result is 25.
        return selfConsumed + (
            parent?.onPostScroll(
                consumed + selfConsumed,
                available - selfConsumed,
                source,
            )
                ?: Offset.Zero
        )
    }

    override fun onAttach() {
        // scopeFactory is a lambda, so the ancestor chain is read when the factory is called, not
        // at attach time.
        dispatchHolder.node = this
        dispatchHolder.scopeFactory = { getNestedCoroutineScope() }
        // The fallback scope that getNestedCoroutineScope returns when no attached ancestor
        // exists.
        dispatchHolder.scope = coroutineScope
    }

    override suspend fun onPostFling(
        consumed: Velocity,
        available: Velocity,
    ): Velocity {
        // Same order as onPostScroll: with available 100 and connection taking 40, the ancestor is
        // offered 60 with consumed raised by 40.
        val selfConsumed = connection.onPostFling(consumed, available)
        val parent = findParentNode()
        val parentConsumed =
            parent?.onPostFling(consumed + selfConsumed, available - selfConsumed)
                ?: Velocity.Zero
        return selfConsumed + parentConsumed
    }

    override fun onDetach() {
        // The identity check leaves the holder alone if another node has registered in it since.
        if (dispatchHolder.node === this) {
            dispatchHolder.node = null
        }
    }

    override val providedValues: ModifierLocalMap
        get() = providerHolder

    /**
     * Because of the recursion, the outermost attached ancestor decides the result. If that
     * ancestor's holder has no scope, its exception propagates instead of falling back to this
     * node's holder.
     */
    fun getNestedCoroutineScope(): CoroutineScope {
        // An attached ancestor's scope wins over the one stored in the dispatch holder.
        val parentScope =
            ((if (isAttached) SamplerHolder.MODIFIER_LOCAL_NESTED_SCROLL.current else null) as NestedScrollDispatcherNode?)
                ?.getNestedCoroutineScope()
        return parentScope ?: dispatchHolder.scope ?: throw IllegalStateException("in order to access nested coroutine scope you need to attach dispatcher to the `Modifier.nestedScroll` first.")
    }

    /**
     * The modifier local is read only while attached. A detached node, or one with no provider
     * above it, gets null and skips the ancestor step.
     */
    fun findParentNode(): NestedScrollConnection? = (
        if (isAttached) (
            SamplerHolder.MODIFIER_LOCAL_NESTED_SCROLL.current
        ) else null
        ) as NestedScrollConnection?

    override fun onPreScroll(
        available: Offset,
        source: NestedScrollSource,
    ): Offset {
        // Same split as onPreFling: the ancestor's share comes first, and the wrapped connection
        // only sees the remainder.
        val parentPreConsumed = findParentNode()?.onPreScroll(available, source) ?: Offset.Zero
        return parentPreConsumed + connection.onPreScroll(available - parentPreConsumed, source)
    }
}
