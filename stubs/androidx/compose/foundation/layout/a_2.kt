package androidx.compose.foundation.layout

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/*
 * Stand-in: a compiled-Compose short name of foundation-layout's size and padding modifiers, bridged to
 * fillMaxSize and padding. Dp values come as their Floats.
 */
object a_2 {
    /** fillMaxSize(). */
    @JvmField
    val b: Modifier = Modifier.fillMaxSize()

    /** padding(paddingValues). */
    fun c(modifier: Modifier, paddingValues: PaddingValues): Modifier = modifier.padding(paddingValues)

    /** padding(all). */
    fun d(modifier: Modifier, all: Float): Modifier = modifier.padding(Dp(all))
}
