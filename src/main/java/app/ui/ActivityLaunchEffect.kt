package app.ui

import com.telravan.chat.MainActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

/**
 * The launch effect of [MainActivityLambda], a suspend lambda in its compiled form (scope, continuation) -> result,
 * built with the completion it would resume (none for the effect's own instance; each run gets the caller's
 * continuation). It hands each link intent that [MainActivity.sendActiveIntent] queues, in turn, to
 * [pairIntentCoroutine], until the effect leaves the composition.
 */
class ActivityLaunchEffect(private val activity: MainActivity, completion: Continuation<Unit>?) :
    Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val effect: suspend CoroutineScope.() -> Unit = {
            for (intent in activity.activeIntents) pairIntentCoroutine(activity, intent)(this)
        }
        return effect.startCoroutineUninterceptedOrReturn(scope, continuation)
    }
}
