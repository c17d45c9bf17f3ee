/*
 * Builds the composable content of a service status card from a runtime snapshot, a bind flag and
 * a context. The first row shows a title, a status line, an optional process summary and a badge.
 * The second row holds three action buttons. Each button's click handler is a ServiceActionLambda
 * carrying the context and a different integer, and its label content comes from shared
 * singletons.
 */
package app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.bind.RuntimeSnapshot
import app.bind.StatusTone
import app.components.StatusBadge

/**
 * Returns a fresh ColumnScope lambda capturing the arguments rather than composing directly, so
 * the caller decides where it is placed.
 */
fun ServiceStatusCardContent(
    serviceState: RuntimeSnapshot,
    isBound: Boolean,
    context: Context,
): @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // SpaceBetween pushes the text column to the start and the badge to the far end.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = "Foreground runtime",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // A running service shows "Service active" whatever isBound is. A stopped service
                // shows "Service stopped" when bound and "Waiting for bind config" otherwise.
                Text(
                    text = if (serviceState.serviceRunning) "Service active" else if (isBound) "Service stopped" else "Waiting for bind config",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // A blank process summary, empty or whitespace only, leaves out the line entirely.
                if (serviceState.process.summary.isNotBlank()) {
                    Text(
                        text = serviceState.process.summary,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Text and tone both follow serviceRunning alone, so isBound never changes the badge.
            StatusBadge(
                if (serviceState.serviceRunning) "ACTIVE" else "IDLE",
                if (serviceState.serviceRunning) StatusTone.Success else StatusTone.Idle,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Enabled follows isBound, so this and the next button stay clickable whether or not
            // the service is running.
            Button(
                onClick = ServiceActionLambda(context, 2),
                enabled = isBound,
                content = ServiceStatusCardSingletons.primaryActionContent,
            )
            OutlinedButton(
                onClick = ServiceActionLambda(context, 3),
                enabled = isBound,
                content = ServiceStatusCardSingletons.secondaryActionContent,
            )
            // Only usable while the service is running.
            OutlinedButton(
                onClick = ServiceActionLambda(context, 4),
                enabled = serviceState.serviceRunning,
                content = ServiceStatusCardSingletons.runningActionContent,
            )
        }
    }
}
