@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package b0

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.materializerOf
import z.u0_2

/* Stand-in: the compiled-Compose short name of androidx.compose.ui.layout's modifier materializer (package b0). */
internal object J_2 {
    /** Sets modifier (and the key hash) on the node being built; invoked as (updater, composer, 0). */
    fun f(modifier: Modifier) = materializerOf(modifier) as (u0_2, Composer, Int) -> Unit
}
