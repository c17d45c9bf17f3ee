@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(ExperimentalComposeUiApi::class)

package d0

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.ComposeUiNode

/* Stand-in: the compiled-Compose short name of androidx.compose.ui.node.ComposeUiNode's companion (package d0). */
internal object i_2 {
    /** Builds the layout node. */
    val b = ComposeUiNode.Constructor

    val e = ComposeUiNode.SetMeasurePolicy

    val d = ComposeUiNode.SetResolvedCompositionLocals

    val f = ComposeUiNode.SetCompositeKeyHash
}
