/*
 * Keeps the app's active runtime config and bind status in two StateFlows and turns bind links
 * into PersistedBindConfig values. parseBindLink decodes an inline base64 JSON payload carried by
 * the link. claimBindLink instead posts the link's bind_token, with a per-install device id, to
 * the link's bind_base server and validates the config it returns. Neither stores its result;
 * restoreConfig reads the bind config file and publishes either those stored credentials or the
 * bundled default to both flows.
 */
package app.bind

import android.content.Context
import android.net.Uri
import android.util.Base64
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.Request
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

object BindManager {
    /**
     * Starts at the bundled default so collectors have a value before restoreConfig runs;
     * configFlow and bindStatusFlow below expose these same states read-only.
     */
    val configState = MutableStateFlow(ConfigHelper.defaultConfig())
    /**
     * Matches what restoreConfig publishes when no stored bind config is found and its notice
     * argument is blank.
     */
    val bindStatusState = MutableStateFlow(
        BindStatus(
            sourceLabel = ConfigHelper.defaultConfig().sourceLabel,
            summary = ConfigHelper.defaultConfig().sourceSummary,
            notice = if (ConfigHelper.defaultConfig().isConfigured) "Bundled prototype config is active." else "Scan a bind QR from pairhub.example to activate the runtime.",
            importedAtEpochMs = null,
            hasBoundConfig = false,
        ),
    )

    val configFlow: StateFlow<PrototypeConfig> = configState
    val bindStatusFlow: StateFlow<BindStatus> = bindStatusState

    /**
     * Set to true by every restoreConfig call, whether or not a stored config was found; nothing
     * here resets it.
     */
    var restored = false

    /**
     * Throws IllegalArgumentException when payload is missing or blank, the version is not 1, or
     * any of the five credentials is blank; Base64 and JSON errors surface from their decoders.
     */
    fun parseBindLink(uri: Uri): PersistedBindConfig {
        val payloadText = uri.getQueryParameter("payload")?.trim().orEmpty()
        require(payloadText.isNotBlank()) { "Bind link is missing payload." }

        // URL-safe base64 without padding: map back to the standard alphabet and re-pad.
        val normalized = payloadText.replace('-', '+').replace('_', '/')
        // Example: a 22-character payload gives (4 - 2) % 4 = 2, so two '=' are appended; a
        // 24-character one gives (4 - 0) % 4 = 0 and none.
        val padding = (4 - normalized.length % 4) % 4
        val payloadBytes = Base64.decode(normalized + "=".repeat(padding), Base64.DEFAULT)

        val payload = ConfigHelper.json.decodeFromString(
            BindPayload.serializer(),
            payloadBytes.toString(Charsets.UTF_8),
        )

        // A payload without a version key decodes as version 1, so it passes this check.
        require(payload.version == 1) { "Unsupported bind payload version." }
        require(payload.llmBaseUrl.isNotBlank()) { "LLM base URL is required." }
        require(payload.llmApiKey.isNotBlank()) { "LLM API key is required." }
        require(payload.llmModel.isNotBlank()) { "LLM model is required." }
        require(payload.qqAppId.isNotBlank()) { "QQ AppID is required." }
        require(payload.qqAppSecret.isNotBlank()) { "QQ AppSecret is required." }

        // The import time is stamped locally; the bind-session fields that claimBindLink fills in
        // keep their defaults here.
        return PersistedBindConfig(
            llmBaseUrl = payload.llmBaseUrl,
            llmApiKey = payload.llmApiKey,
            llmModel = payload.llmModel,
            qqAppId = payload.qqAppId,
            qqAppSecret = payload.qqAppSecret,
            importedAtEpochMs = System.currentTimeMillis(),
        )
    }

    /**
     * execute() makes a blocking HTTP call, so the caller's thread waits for the reply. Network
     * failures throw IOException; missing link parameters, a non-success status and blank config
     * fields throw IllegalArgumentException.
     */
    @Throws(IOException::class)
    fun claimBindLink(
        context: Context,
        uri: Uri,
    ): PersistedBindConfig {
        val bindToken = uri.getQueryParameter("bind_token")?.trim().orEmpty()
        require(bindToken.isNotBlank()) { "Bind link is missing bind_token." }

        // Trailing slashes are stripped so the path below joins with exactly one slash: a base of
        // "x/y//" becomes "x/y" and the request goes to "x/y/bind/claim".
        val bindBase = uri.getQueryParameter("bind_base")?.trim().orEmpty().trimEnd('/')
        require(bindBase.isNotBlank()) { "Bind link is missing bind_base." }

        // The device id lives in app-private storage so repeated claims reuse it; a missing or
        // blank file yields a fresh android_-prefixed random UUID, written back before use.
        val deviceIdFile = File(File(context.filesDir, ".picoclaw"), "device-id.txt")
        val deviceId =
            (if (deviceIdFile.exists()) deviceIdFile.readText().trim() else "").ifBlank {
                val generated = "android_${UUID.randomUUID()}"
                deviceIdFile.parentFile?.mkdirs()
                deviceIdFile.writeText(generated)
                generated
            }

        val requestBody =
            ConfigHelper.json
                .encodeToString(BindClaimRequest.serializer(), BindClaimRequest(bindToken = bindToken, deviceId = deviceId))
                .toRequestBody("application/json; charset=utf-8".toMediaType())

        val request =
            Request.Builder()
                .url("$bindBase/bind/claim")
                .post(requestBody)
                .build()

        // use closes the response, including when the checks below throw.
        ConfigHelper.httpClient.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // Error text precedence: a blank body gives the HTTP-code message; a JSON body's
                // error field is used if it decodes; any other body is cut to its first 160
                // characters. A decoded but blank error field also falls back to the HTTP-code
                // message.
                val message = if (text.isBlank()) {
                    ""
                } else {
                    runCatching {
                        ConfigHelper.json.decodeFromString(ErrorEnvelope.serializer(), text).error
                    }.getOrElse { text.take(160) }
                }
                throw IllegalArgumentException(
                    if (message.isBlank()) "Bind claim failed with HTTP ${response.code}." else message,
                )
            }

            // A malformed body throws kotlinx.serialization's SerializationException, which is
            // itself an IllegalArgumentException.
            val claim = ConfigHelper.json.decodeFromString(BindClaimResponse.serializer(), text)

            require(claim.config.llmBaseUrl.isNotBlank()) { "Bind response is missing llm_base_url." }
            require(claim.config.llmApiKey.isNotBlank()) { "Bind response is missing llm_api_key." }
            require(claim.config.llmModel.isNotBlank()) { "Bind response is missing llm_model." }
            require(claim.config.qqAppId.isNotBlank()) { "Bind response is missing qq_appid." }
            require(claim.config.qqAppSecret.isNotBlank()) { "Bind response is missing qq_appsecret." }

            // The token echoed by the server is kept unless blank, in which case the link's own
            // token is stored.
            return PersistedBindConfig(
                llmBaseUrl = claim.config.llmBaseUrl,
                llmApiKey = claim.config.llmApiKey,
                llmModel = claim.config.llmModel,
                qqAppId = claim.config.qqAppId,
                qqAppSecret = claim.config.qqAppSecret,
                importedAtEpochMs = System.currentTimeMillis(),
                bindBaseUrl = bindBase,
                bindToken = claim.bindToken.ifBlank { bindToken },
                deviceId = deviceId,
                claimedAt = claim.claimedAt,
            )
        }
    }

    /**
     * A missing, unreadable or undecodable bind config file is treated like no bind, and the
     * bundled default is published. A blank notice is replaced by the default message of whichever
     * branch applies.
     */
    fun restoreConfig(
        context: Context,
        notice: String,
    ) {
        val bundle = ConfigHelper.defaultConfig()
        val persisted =
            ConfigHelper.getBindConfigFile(context).let { file ->
                if (!file.exists()) {
                    null
                } else {
                    runCatching {
                        ConfigHelper.json.decodeFromString(
                            PersistedBindConfig.serializer(),
                            file.readText(),
                        )
                    }.getOrNull()
                }
            }

        // Set before branching, so both outcomes count as restored.
        restored = true

        if (persisted == null) {
            configState.value = bundle
            bindStatusState.value =
                BindStatus(
                    sourceLabel = bundle.sourceLabel,
                    summary = bundle.sourceSummary,
                    notice = notice.ifBlank {
                        if (bundle.isConfigured) "Bundled prototype config is active." else "Scan a bind QR from pairhub.example to activate the runtime."
                    },
                    importedAtEpochMs = null,
                    hasBoundConfig = false,
                )
            return
        }

        // Only the five credentials come from the stored bind; the remaining positional arguments
        // are fixed literals, ending with the label and summary shown for bind sessions.
        val activeConfig =
            PrototypeConfig(
                llmBaseUrl = persisted.llmBaseUrl,
                llmApiKey = persisted.llmApiKey,
                llmModel = persisted.llmModel,
                qqAppId = persisted.qqAppId,
                qqAppSecret = persisted.qqAppSecret,
                "libqqclawcore.so",
                "core/qqclawcore.version",
                "d18a319b0ccaeea00618c22d25e6bb6baa57df0f",
                18666,
                "Bind session",
                "Imported from a pairhub bind session claim.",
            )

        configState.value = activeConfig
        // ConfigHelper.run puts ConfigHelper's members in scope so its maskSecret extension can be
        // called; the stored import time is carried into the status.
        bindStatusState.value =
            BindStatus(
                sourceLabel = "Bind session",
                summary =
                    "Imported QQ ${ConfigHelper.run { persisted.qqAppId.maskSecret(4, 4) }} with model ${persisted.llmModel}.",
                notice = notice.ifBlank { "Bind config is active." },
                importedAtEpochMs = persisted.importedAtEpochMs,
                hasBoundConfig = true,
            )
    }
}
