/*
 * Marks the service running and asks for a local health check without restarting the core, then
 * reposts the foreground notification when a notification manager exists.
 */
package app.bind

import android.app.NotificationManager
import com.telravan.chat.prototype.PrototypeService

internal class ForegroundNotifyTask(private val service: PrototypeService) {
  suspend fun run() { GatewayStatus.setRunning(true); CoreManager.checkLocalHealth(service.applicationContext)
    service.getSystemService(NotificationManager::class.java)?.notify(PrototypeService.NOTIFICATION_ID, service.buildNotification("qqclawapp runtime active"))
  }
}
