package app.bind

import android.app.Service
import com.telravan.chat.prototype.PrototypeService

internal class ServiceStopTask(private val service: PrototypeService) {
  /**
   * stopForeground(STOP_FOREGROUND_REMOVE) removes the notification; the running flag clears
   * before the service ends.
   */
  suspend fun run() { CoreManager.stop(); GatewayStatus.setRunning(false); service.stopForeground(Service.STOP_FOREGROUND_REMOVE); service.stopSelf() }
}
