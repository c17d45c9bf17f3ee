@file:Suppress("UNCHECKED_CAST")

package H

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda

/* Stand-in: the compiled-Compose short name of androidx.compose.runtime.internal's composable lambdas (package H). */
object h_2 {
    /** The remembered, restartable composable lambda for block, a (Composer, Int) -> Unit. */
    fun b(composer: Composer, key: Int, block: Any): @Composable () -> Unit =
        composableLambda(composer, key, true, block) as @Composable () -> Unit
}
