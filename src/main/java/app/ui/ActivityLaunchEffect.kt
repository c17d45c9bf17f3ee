package app.ui

import com.telravan.chat.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The launch effect of [MainActivityLambda]: it hands each link intent that [MainActivity.sendActiveIntent]
 * queues, in turn, to [pairIntentCoroutine], until the effect leaves the composition.
 *
 * completion is the continuation slot of the compiled lambda form callers build this with; the
 * coroutine machinery supplies the real one, so it is not used.
 */
class ActivityLaunchEffect(
    private val activity: MainActivity,
    @Suppress("unused") private val completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (intent in activity.activeIntents) pairIntentCoroutine(activity, intent)(scope)
    }
}
