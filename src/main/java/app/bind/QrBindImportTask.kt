package app.bind

import android.content.Context
import android.net.Uri
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Imports one `qqclawapp://pair` link: a link with bind_token is claimed from its bind portal,
 * any other is read as a payload link. Success saves the config and makes it active; failure
 * leaves the saved config as it was and shows the failure's message as the notice.
 *
 * completion is the continuation slot of the compiled lambda form callers build this with; the
 * coroutine machinery supplies the real one, so it is not used.
 */
class QrBindImportTask(
    private val data: Uri,
    private val context: Context,
    @Suppress("unused") private val completion: Continuation<BindImportResult>?,
) : suspend (CoroutineScope) -> BindImportResult {
    override suspend fun invoke(scope: CoroutineScope): BindImportResult =
        try {
            val claimed = data.getQueryParameter("bind_token") != null
            val config = if (claimed) BindManager.claimBindLink(context, data) else BindManager.parseBindLink(data)
            ConfigHelper.getBindConfigFile(context).apply {
                parentFile?.mkdirs()
                writeText(ConfigHelper.json.encodeToString(PersistedBindConfig.serializer(), config))
            }
            val message = if (claimed) {
                "Claimed bind session from ${config.bindBaseUrl}."
            } else {
                "Imported bind config from the QR payload."
            }
            BindManager.restoreConfig(context, message)
            BindImportResult(applied = true, message = message)
        } catch (e: Exception) {
            val message = e.message ?: e.javaClass.simpleName
            BindManager.restoreConfig(context, message)
            BindImportResult(applied = false, message = message)
        }
}
