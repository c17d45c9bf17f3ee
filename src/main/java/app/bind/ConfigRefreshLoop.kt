/*
 * Calls CoreManager.checkLocalHealth and then waits four seconds, repeating while the passed scope
 * is active; run suspends for the whole loop.
 */
package app.bind

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class ConfigRefreshLoop(
    private val context: Context,
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            CoreManager.checkLocalHealth(context)
            delay(4_000L)
        }
    }
}
