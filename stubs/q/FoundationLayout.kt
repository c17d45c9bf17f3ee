@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package q

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Dp
import z.call

/*
 * Stand-in: the compiled-Compose short names of foundation-layout (package q), bridged to
 * androidx.compose.foundation.layout. Dp values come as their Floats.
 */

typealias A_2 = PaddingValues

typealias q_2 = ColumnScope

/** Arrangement.spacedBy(space), for a column or a row. */
fun e_2(space: Float): Arrangement.HorizontalOrVertical = Arrangement.spacedBy(Dp(space))

/** The measure policy of a Column with this arrangement, children aligned to the start. */
object p_2 {
    fun a(verticalArrangement: Arrangement.Vertical, composer: Composer): MeasurePolicy =
        composer.call { columnMeasurePolicy(verticalArrangement, Alignment.Start) }
}

/** The measure policy of a Row with this arrangement and vertical alignment. */
object D_2 {
    fun a(horizontalArrangement: Arrangement.Horizontal, verticalAlignment: Alignment.Vertical, composer: Composer): MeasurePolicy =
        composer.call { rowMeasurePolicy(horizontalArrangement, verticalAlignment) }
}
