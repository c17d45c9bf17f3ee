package app.input

import app.nestedscroll.NestedScrollDispatcherNode
import kotlinx.coroutines.CoroutineScope

/**
 * Where an attached NestedScrollDispatcherNode publishes itself, how to reach its nested coroutine
 * scope, and its own scope.
 */
class DispatchHolder {
    var node: NestedScrollDispatcherNode? = null
    var scopeFactory: (() -> CoroutineScope)? = null
    var scope: CoroutineScope? = null
}
