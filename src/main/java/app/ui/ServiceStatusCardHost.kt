/*
 * Adapts ServiceStatusCard to a function taking a Composer and an Int, holding the snapshot, bind
 * flag and flags to call it with.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.bind.RuntimeSnapshot
import app.components.ServiceStatusCard

class ServiceStatusCardHost(
    val serviceState: RuntimeSnapshot,
    val isBound: Boolean,
    val updateFlags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // The changed argument is ignored; the stored flags, with their lowest bit set, go through
        // updateChangedFlags instead.
        ServiceStatusCard(
            serviceState,
            isBound,
            composer,
            updateChangedFlags(updateFlags or 1),
        )
    }
}
