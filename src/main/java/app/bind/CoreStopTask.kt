/*
 * Stops the core only; the service flag and notification are left unchanged.
 */
package app.bind

internal object CoreStopTask {
  suspend fun run() { CoreManager.stop() }
}
