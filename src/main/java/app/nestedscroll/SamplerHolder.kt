package app.nestedscroll

import androidx.compose.ui.modifier.ProvidableModifierLocal
import androidx.compose.ui.modifier.modifierLocalOf

object SamplerHolder {
    /**
     * The modifier local through which each NestedScrollDispatcherNode provides itself to its
     * descendants; null where no ancestor provides one.
     */
    @JvmField
    val MODIFIER_LOCAL_NESTED_SCROLL: ProvidableModifierLocal<Any?> = modifierLocalOf(NullSupplier)
}
