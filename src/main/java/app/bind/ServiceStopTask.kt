package app.bind

import com.telravan.chat.prototype.PrototypeService

internal class ServiceStopTask(private val service: PrototypeService) {
  /**
   * stopForeground(1) removes the notification; the running flag clears before the service ends.
   */
  suspend fun run() { CoreManager.stop(); GatewayStatus.setRunning(false); service.stopForeground(1); service.stopSelf() }
}
