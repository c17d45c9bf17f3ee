/*
 * Runs the core as a foreground service. onCreate makes the notification channel, each start
 * action posts the notification under one id and launches its task on a shared background scope,
 * and onDestroy starts the core stop, marks the gateway stopped and cancels the scope. The value
 * onStartCommand returns decides whether the system recreates the service.
 */
package com.telravan.chat.prototype

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.bind.CoreStartTask
import app.bind.CoreStopTask
import app.bind.ForegroundNotifyTask
import app.bind.GatewayStatus
import app.bind.ServiceStopTask
import app.bind.onActive
import com.telravan.chat.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Foreground service for the qqclaw core. Shows an ongoing notification while running,
 * handles RESTART / STOP / REFRESH start actions and cleans up when destroyed.
 */
class PrototypeService : Service() {
  /**
   * SupervisorJob keeps one failing task from cancelling the others launched on this scope.
   */
  @JvmField
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onCreate() {
    super.onCreate()
    val manager = getSystemService(NotificationManager::class.java)
    // This channel id must match the one buildNotification passes to the builder.
    manager?.createNotificationChannel(NotificationChannel(
        "qqclaw-runtime",
        "qqclawapp runtime",
        NotificationManager.IMPORTANCE_LOW,
    ))
  }

  override fun onStartCommand(
      intent: Intent?,
      flags: Int,
      startId: Int,
  ): Int {
    // A null intent, as the system sends when recreating a sticky service, or any unknown action
    // takes the else branch and starts the core.
    when (intent?.action) {
      "com.qqclawapp.prototype.RESTART" -> {
        startForeground(NOTIFICATION_ID, buildNotification("Applying bind config"))
        scope.launch { CoreStartTask(this@PrototypeService).run() }
        return START_STICKY
      }
      "com.qqclawapp.prototype.STOP" -> {
        // STOP posts no notification and returns START_NOT_STICKY, so the system does not recreate
        // the service once it ends.
        scope.launch { ServiceStopTask(this@PrototypeService).run() }
        return START_NOT_STICKY
      }
      "com.qqclawapp.prototype.REFRESH" -> {
        startForeground(NOTIFICATION_ID, buildNotification("Refreshing qqclaw health"))
        scope.launch { ForegroundNotifyTask(this@PrototypeService).run() }
        return START_STICKY
      }
      else -> {
        startForeground(NOTIFICATION_ID, buildNotification("Starting qqclaw core"))
        scope.launch { onActive(this@PrototypeService) }
        return START_STICKY
      }
    }
  }

  override fun onDestroy() {
    // NonCancellable detaches the shutdown from scope, so the cancel below does not stop it.
    scope.launch(NonCancellable) { CoreStopTask.run() }
    GatewayStatus.setRunning(false)
    scope.cancel()
    super.onDestroy()
  }

  /**
   * Every call targets the same channel and, through NOTIFICATION_ID, replaces the single ongoing
   * notification; setOnlyAlertOnce keeps label changes silent.
   */
  fun buildNotification(stateLabel: String): Notification =
      NotificationCompat.Builder(this, "qqclaw-runtime")
          .setSmallIcon(R.drawable.ic_notification)
          .setContentTitle("qqclawapp")
          .setContentText(stateLabel)
          .setOngoing(true)
          .setOnlyAlertOnce(true)
          .build()

  companion object {
    internal const val NOTIFICATION_ID = 1001
  }
}
