package app.ui

import app.screen.MainScreenContent
import z.M
import z.y

/**
 * Показывает основной экран, пропуская перерисовку без изменений.
 */
val previewContent: (z.o_2, Int) -> Unit = { composer, changed ->
    if ((changed and 0xb) == 2 && composer.y()) {
        composer.M()
    } else {
        // Reached only when the skip test fails. MainScreen always gets 0.
        MainScreenContent.MainScreen(0, composer)
    }
}
