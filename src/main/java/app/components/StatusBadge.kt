/*
 * Shows a short label in a circular Surface whose container and text colours come from the current
 * colour scheme, chosen by tone.
 */
package app.components

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import app.bind.StatusTone
import app.ui.LabelText

/**
 * A pill holding [text] as a LabelText, coloured by [tone].
 */
@Composable
fun StatusBadge(text: String, tone: StatusTone) {
    val colors = MaterialTheme.colorScheme
    val (container, content) = when (tone) {
        StatusTone.Success -> colors.primaryContainer to colors.onPrimaryContainer
        StatusTone.Running -> colors.secondaryContainer to colors.onSecondaryContainer
        StatusTone.Error -> colors.errorContainer to colors.onErrorContainer
        // Idle and Skipped share the neutral surfaceVariant pair; the when covers every
        // StatusTone, so a new constant needs its own branch.
        StatusTone.Idle, StatusTone.Skipped -> colors.surfaceVariant to colors.onSurfaceVariant
    }
    Surface(shape = CircleShape, color = container, content = LabelText(text, content))
}
