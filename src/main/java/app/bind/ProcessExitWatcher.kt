/*
 * Waits for the core process to exit, or reports -1 if interrupted. It clears coreProcess only if
 * it still refers to this process, so a newer launch is kept, then marks the gateway stopped.
 */
package app.bind

import kotlinx.coroutines.sync.withLock

class ProcessExitWatcher(
    private val process: Process,
) {
    suspend fun watch() {
        val exitCode = try {
            process.waitFor()
        } catch (e: InterruptedException) {
            -1
        }
        CoreManager.coreRuntimeMutex.withLock {
            if (CoreManager.coreProcess === process) {
                CoreManager.coreProcess = null
            }
        }
        GatewayStatus.markStopped("core exited with code $exitCode")
    }
}
