@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package b0

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.materializerOf
import z.call
import z.u0_2

/* Stand-in: the compiled-Compose short name of androidx.compose.ui.layout's modifier materializer (package b0). */
internal object J_2 {
    /** Sets modifier (and the key hash) on the node being built; invoked as (updater, composer, 0). */
    fun f(modifier: Modifier): (u0_2, Composer, Int) -> Unit =
        { updater, composer, _ -> composer.call { materializerOf(modifier)(updater) } }
}
