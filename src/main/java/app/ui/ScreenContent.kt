/*
 * Composable content that skips when its changed flags and the composer allow it, and otherwise
 * draws the main screen.
 */
package app.ui

import androidx.compose.runtime.Composer
import app.screen.MainScreenContent

/**
 * Показывает основной экран, пропуская перерисовку без изменений.
 */
val screenContent: (Composer, Int) -> Unit = { composer, changed ->
    if ((changed and 0xb) == 2 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        MainScreenContent.MainScreen(0, composer)
    }
}
