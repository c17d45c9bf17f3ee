package app.buttonbar

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.platform.LocalContext

object Theme {
    /**
     * The app's theme: MaterialTheme around [content], light or dark; with [dynamicColor] the system's wallpaper
     * colours where it has them (Android 12+). Called with an explicit composer.
     */
    @Suppress("UNCHECKED_CAST")
    fun AppTheme(darkTheme: Boolean, dynamicColor: Boolean, content: @Composable () -> Unit, composer: Composer, changed: Int) {
        val theme: @Composable () -> Unit = {
            val context = LocalContext.current
            val colorScheme = when {
                dynamicColor && Build.VERSION.SDK_INT >= 31 ->
                    if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
                darkTheme -> darkColorScheme()
                else -> lightColorScheme()
            }
            MaterialTheme(colorScheme = colorScheme, content = content)
        }
        (theme as (Composer, Int) -> Unit)(composer, 0)
    }
}
