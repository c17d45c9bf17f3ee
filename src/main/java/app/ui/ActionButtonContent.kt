/*
 * Supplies composable bodies picked by a variant number. Variant 0 draws a full-size Surface
 * padded by the PaddingValues passed as scope, using shared content and the current color scheme's
 * background. The other variants draw a single Text label. The companion holds one shared instance
 * per variant, so callers reuse those objects. Each branch first tests the changed flags and
 * composer.skipping, and when both allow it calls skipToGroupEnd instead of drawing.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalComposeApi::class)

package app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.Modifier

/**
 * Содержимое поверхности под отступами и подписи кнопок действий, выбираемые по номеру.
 */
class ActionButtonLambda(private val variant: Int) : Function3<Any, Composer, Int, Unit> {

    /**
     * Variant 0 draws a Surface over padding taken from scope. The others draw a fixed label: 1 Apply, 2
     * Clear bind, 3 Start, 4 Refresh, and any other value Stop.
     */
    override fun invoke(scope: Any, composer: Composer, changed: Int) {
        // The variant is fixed at construction, so an instance takes the same branch on every
        // invocation.
        when (variant) {
            0 -> {
                // Variant 0 requires a PaddingValues scope. Any other type throws ClassCastException.
                val innerPadding = scope as PaddingValues
                // Only when changed has none of the 0xe bits does dirty gain 4 or 2, chosen by
                // changed(innerPadding). The existing bits are kept.
                val dirty = if ((changed and 0xe) == 0) {
                    changed or (if (composer.changed(innerPadding)) 4 else 2)
                } else {
                    changed
                }
                // The mask is tested on dirty, not on changed, so the bit added above takes part.
                // Example: changed 16 with unchanged padding gives dirty 18, which masks to 18 and
                // may skip. Changed padding gives 20, which masks to 16, so the Surface is
                // redrawn. Changed 0 gives dirty 2, which also draws.
                if ((dirty and 0x5b) == 18 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The background color is read from LocalColorScheme at each composition, and
                    // the Surface content comes from MainActivityLambdas.mainContent.
                    Surface(
                        Modifier.fillMaxSize().padding(innerPadding),
                        null, composer.consume(LocalColorScheme).background.value.toLong(), 0L, 0.0f, 0.0f, null,
                        MainActivityLambdas.mainContent, composer, 12582912, 122
                    )
                }
            }
            1 -> {
                // The label variants test changed directly. Masked by 0x51, only the result 16
                // allows skipping. Changed 17 masks to 17, so the label is drawn again.
                if ((changed and 0x51) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    Text(
                        "Apply", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070
                    )
                }
            }
            2 -> {
                if ((changed and 0x51) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    Text(
                        "Clear bind", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070
                    )
                }
            }
            3 -> {
                if ((changed and 0x51) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    Text(
                        "Start", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070
                    )
                }
            }
            4 -> {
                if ((changed and 0x51) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    Text(
                        "Refresh", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070
                    )
                }
            }
            else -> {
                if ((changed and 0x51) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    Text(
                        "Stop", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070
                    )
                }
            }
        }
    }

    /**
     * Each constant wraps a fixed variant. STOP_BUTTON uses 5, which falls into the else branch,
     * so any number outside 0 to 4 also gives Stop.
     */
    companion object {
        @JvmField
        val PADDING_CONTENT = ActionButtonLambda(0)

        @JvmField
        val APPLY_BUTTON = ActionButtonLambda(1)

        @JvmField
        val CLEAR_BIND_BUTTON = ActionButtonLambda(2)

        @JvmField
        val START_BUTTON = ActionButtonLambda(3)

        @JvmField
        val REFRESH_BUTTON = ActionButtonLambda(4)

        @JvmField
        val STOP_BUTTON = ActionButtonLambda(5)
    }
}
