package L

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/* Stand-in: the compiled-Compose short names of androidx.compose.ui's Modifier and Alignment (package L). */

/** Modifier's companion, the empty modifier. */
object i_2 {
    @JvmField
    val b: Modifier = Modifier
}

object a_2 {
    @JvmField
    val j: Alignment.Vertical = Alignment.Top
}
