/*
 * Wraps a label in a composable lambda that draws it in the medium label style, with fixed padding
 * and the caller's color.
 */
package app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Not composable itself; each call returns a new lambda capturing text and color.
 */
fun LabelText(
    text: String,
    color: Color,
): @Composable () -> Unit = {
    Text(
        text = text,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        color = color,
    )
}
