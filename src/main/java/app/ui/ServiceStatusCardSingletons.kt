package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * The service card's button labels (Start, Refresh, Stop) as Button content.
 */
@Suppress("UNCHECKED_CAST")
object ServiceStatusCardSingletons {
    val primaryActionContent = ActionButtonLambda.START_BUTTON as @Composable RowScope.() -> Unit

    val secondaryActionContent = ActionButtonLambda.REFRESH_BUTTON as @Composable RowScope.() -> Unit

    val runningActionContent = ActionButtonLambda.STOP_BUTTON as @Composable RowScope.() -> Unit
}
