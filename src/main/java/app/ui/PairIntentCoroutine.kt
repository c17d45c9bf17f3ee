/*
 * Builds a suspend block that handles an incoming pairing link. When the intent's data has the
 * expected scheme and host, it posts a notice to the shared bind status and runs QrBindImportTask
 * on the IO dispatcher. If the import result reports that it was applied, the block restarts
 * PrototypeService as a foreground service.
 */
package app.ui

import android.content.Intent
import androidx.core.content.ContextCompat
import app.bind.BindImportResult
import app.bind.BindManager
import app.bind.BindStatus
import app.bind.QrBindImportTask
import com.telravan.chat.MainActivity
import com.telravan.chat.prototype.PrototypeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Обрабатывает ссылку привязки из интента и после применения перезапускает сервис.
 */
fun pairIntentCoroutine(activity: MainActivity, intent: Intent?): suspend CoroutineScope.() -> Unit = {
    val data = intent?.data
    val action: BindImportResult? = if (data != null && data.scheme == "qqclawapp" && data.host == "pair") {
        val bindStatusState = BindManager.bindStatusState
        val status = bindStatusState.value
        // Only the notice is replaced. The other fields are copied from the current status, so the
        // summary stays on screen while the import runs.
        bindStatusState.value = BindStatus(
            sourceLabel = status.sourceLabel,
            summary = status.summary,
            notice = "Claiming bind session from bindportal.example...",
            importedAtEpochMs = status.importedAtEpochMs,
            hasBoundConfig = status.hasBoundConfig
        )
        withContext(Dispatchers.IO, QrBindImportTask(data, activity, null))
    } else {
        null
    }

    if (action != null && action.applied) {
        // A null intent, a non-matching link or an unapplied import all skip this restart.
        ContextCompat.startForegroundService(
            activity,
            Intent(activity, PrototypeService::class.java)
                .setAction("com.qqclawapp.prototype.RESTART")
        )
    }
}
