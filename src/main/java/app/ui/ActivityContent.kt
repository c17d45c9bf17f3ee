package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import app.buttonbar.Theme
import com.telravan.chat.MainActivity

/**
 * Макет основной активити, используемый для отображения основного рабочего контента.
 */
class MainActivityLambda(private val activity: MainActivity, private val variant: Int) :
    Function2<Composer, Int, Unit> {

    /**
     * Variant 0 draws the scaffold and sets up the launch effect. Any other variant draws
     * the app theme around a variant-0 lambda for the same activity.
     */
    override fun invoke(composer: Composer, changed: Int) {
        when (variant) {
            0 -> {
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Эффект запоминается, пока не сменится активити.
                    composer.startReplaceableGroup(1764746715)
                    val activityChanged = composer.changed(activity)
                    var effect = composer.rememberedValue()
                    // A new ActivityLaunchEffect is built and remembered only when changed(activity)
                    // is true or the slot is Composer.Empty. Otherwise the remembered value is reused.
                    if (activityChanged || effect == Composer.Empty) {
                        effect = ActivityLaunchEffect(activity, null)
                        composer.updateRememberedValue(effect)
                    }
                    composer.endReplaceableGroup()
                    LaunchedEffect(Unit, effect as Function2<*, *, *>, composer)
                    Scaffold(
                        null, null, null, null, null, 0, 0L, 0L, null,
                        MainActivityLambdas.scaffoldContent, composer, 805306368
                    )
                }
            }
            else -> {
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The nested lambda uses variant 0, so the theme's content is the scaffold
                    // branch above.
                    Theme.AppTheme(
                        false, false,
                        composableLambda(composer, -450764595, true, MainActivityLambda(activity, 0)) as @Composable () -> Unit,
                        composer, 384
                    )
                }
            }
        }
    }
}
