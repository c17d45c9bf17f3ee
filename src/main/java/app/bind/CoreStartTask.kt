/*
 * Restarts the core: it stops any running instance, flags the service as running, starts the core
 * with the application context, then reposts the foreground notification if a notification manager
 * is available.
 */
package app.bind

import android.app.NotificationManager
import com.telravan.chat.prototype.PrototypeService

internal class CoreStartTask(private val service: PrototypeService) {
  suspend fun run() { CoreManager.stop(); GatewayStatus.setRunning(true)
    val ctx = service.applicationContext
    CoreManager.start(ctx)
    service.getSystemService(NotificationManager::class.java)?.notify(PrototypeService.NOTIFICATION_ID, service.buildNotification("qqclawapp runtime active"))
  }
}
