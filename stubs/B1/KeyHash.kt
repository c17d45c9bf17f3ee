@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package B1

import androidx.compose.runtime.Composer
import androidx.compose.ui.node.ComposeUiNode

/* Stand-in: a compiled-Compose helper (package B1) of Updater.set for a node's key hash, on the androidx runtime. */
internal object e_2 {
    /** Remembers hash in the node's slot and applies applied to the node through setter. */
    fun n(hash: Int, composer: Composer, applied: Int, setter: ComposeUiNode.(Int) -> Unit) {
        composer.updateRememberedValue(hash)
        composer.apply(applied, setter)
    }
}
