package app.gestures

import androidx.compose.ui.input.nestedscroll.NestedScrollConnection

/**
 * The connection a NestedScrollDispatcherNode wraps; it takes part in nested scrolling as a plain
 * NestedScrollConnection.
 */
interface ScrollConnection : NestedScrollConnection
