package app.ui

import app.buttonbar.ButtonBarContent
import com.telravan.chat.MainActivity
import x.M_2
import z.H
import z.M
import z.R
import z.c0
import z.f
import z.r
import z.y

/**
 * Макет основной активити, используемый для отображения основного рабочего контента.
 */
class MainActivityLambda(private val activity: MainActivity, private val variant: Int) :
    Function2<z.o_2, Int, Unit> {

    /**
     * Variant 0 draws the scaffold and sets up the launch effect. Any other variant draws
     * ButtonBar around a variant-0 lambda for the same activity.
     */
    override fun invoke(composer: z.o_2, changed: Int) {
        when (variant) {
            0 -> {
                if ((changed and 0xb) == 2 && composer.y()) {
                    composer.M()
                } else {
                    // Эффект запоминается, пока не сменится активити.
                    composer.R(1764746715)
                    val activityChanged = composer.f(activity)
                    var effect = composer.H()
                    // A new ActivityLaunchEffect is built and passed to c0 only when f(activity)
                    // is true or H() yields z.l_2.a. Otherwise the value from H() is reused.
                    if (activityChanged || effect == z.l_2.a) {
                        effect = ActivityLaunchEffect(activity, null)
                        composer.c0(effect)
                    }
                    composer.r(false)
                    z.p_2.e(Unit, effect as Function2<*, *, *>, composer)
                    M_2.b(
                        null, null, null, null, null, 0, 0L, 0L, null,
                        MainActivityLambdas.scaffoldContent, composer, 805306368
                    )
                }
            }
            else -> {
                if ((changed and 0xb) == 2 && composer.y()) {
                    composer.M()
                } else {
                    // The nested lambda uses variant 0, so the bar's content is the scaffold
                    // branch above.
                    ButtonBarContent.ButtonBar(
                        false, false,
                        H.h_2.b(composer, -450764595, MainActivityLambda(activity, 0)),
                        composer, 384
                    )
                }
            }
        }
    }
}
