/*
 * Draws the service card on the caller's composer, skipping the whole group when neither argument
 * changed and otherwise composing ServiceStatusCardContent inside a full-width Card.
 */
package app.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.bind.RuntimeSnapshot
import app.ui.ServiceStatusCardContent
import app.ui.ServiceStatusCardHost

/**
 * The service card: ServiceStatusCardContent in a full-width Card. Restartable in compiled-Compose form: it skips
 * when neither argument changed, and recomposes through [ServiceStatusCardHost].
 */
@Suppress("UNCHECKED_CAST")
fun ServiceStatusCard(serviceState: RuntimeSnapshot, isBound: Boolean, composer: Composer, changed: Int) {
    val c = composer.startRestartGroup(-1204374541)
    var dirty = changed
    // Where the caller left an argument's bits zero, the composer's own comparison marks it
    // changed (0b100) or the same (0b010); isBound uses the bits three places higher.
    if (changed and 0b110 == 0) dirty = dirty or if (c.changed(serviceState)) 0b100 else 0b010
    if (changed and 0b110000 == 0) dirty = dirty or if (c.changed(isBound)) 0b100000 else 0b010000
    // With both unchanged, dirty is 0b010010, which passes this mask test; a changed serviceState
    // adds 0b100 and forces composition.
    if (dirty and 0b1011011 == 0b0010010 && c.skipping) {
        c.skipToGroupEnd()
    } else {
        val card: @Composable () -> Unit = {
            Card(Modifier.fillMaxWidth(), content = ServiceStatusCardContent(serviceState, isBound, LocalContext.current))
        }
        (card as (Composer, Int) -> Unit)(c, 0)
    }
    c.endRestartGroup()?.updateScope(ServiceStatusCardHost(serviceState, isBound, changed))
}
