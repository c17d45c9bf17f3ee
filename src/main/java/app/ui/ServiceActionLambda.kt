/*
 * Maps a number to one action on PrototypeService, each sent as an Intent carrying an action
 * string, for use as a click handler. Clearing the bind also deletes the stored bind config file
 * and calls BindManager.restoreConfig before stopping the service.
 */
package app.ui

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import app.bind.BindManager
import app.bind.ConfigHelper
import com.telravan.chat.prototype.PrototypeService

/**
 * Действия кнопок сервиса и привязки, выбираемые по номеру.
 */
class ServiceActionLambda(val context: Context, val action: Int) :
    Function0<Unit> {

    /**
     * Action 0 restarts the service, 1 clears the bind, 2 starts, 3 refreshes, and any other value
     * stops. Actions 0, 2 and 3 go through ContextCompat.startForegroundService, while both stop paths call startService.
     */
    override fun invoke(): Unit = when (action) {
        0 -> {
            ContextCompat.startForegroundService(
                context,
                Intent(context, PrototypeService::class.java)
                    .setAction("com.qqclawapp.prototype.RESTART")
            )

            Unit
        }
        1 -> {
            ConfigHelper.getBindConfigFile(context).apply {
                // The delete runs only when the file exists, so a second clear finds no file and
                // goes straight to restoring the config.
                if (exists()) {
                    delete()
                }
            }
            // The config is restored with this message before the STOP intent is sent.
            BindManager.restoreConfig(context, "Cleared imported bind config.")
            context.startService(
                Intent(context, PrototypeService::class.java)
                    .setAction("com.qqclawapp.prototype.STOP")
            )

            Unit
        }
        2 -> {
            ContextCompat.startForegroundService(
                context,
                Intent(context, PrototypeService::class.java)
                    .setAction("com.qqclawapp.prototype.START")
            )

            Unit
        }
        3 -> {
            ContextCompat.startForegroundService(
                context,
                Intent(context, PrototypeService::class.java)
                    .setAction("com.qqclawapp.prototype.REFRESH")
            )

            Unit
        }
        else -> {
            // Any action number other than 0 to 3 lands here and stops the service through a plain
            // startService call.
            context.startService(
                Intent(context, PrototypeService::class.java)
                    .setAction("com.qqclawapp.prototype.STOP")
            )

            Unit
        }
    }
}
