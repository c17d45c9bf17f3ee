/*
 * Marks the gateway as running before the core starts. It then posts a notification under the
 * existing ID, which replaces the earlier one.
 */
package app.bind

import android.app.NotificationManager
import com.telravan.chat.prototype.PrototypeService

/**
 * Service 激活后：标记运行状态、启动 Runtime，并刷新前台通知。
 */
suspend fun onActive(service: PrototypeService) {
    GatewayStatus.setRunning(true)
    CoreManager.start(service.applicationContext)
    val mgr = service.getSystemService(NotificationManager::class.java)
    mgr?.notify(PrototypeService.NOTIFICATION_ID, service.buildNotification("qqclawapp runtime active"))
}
