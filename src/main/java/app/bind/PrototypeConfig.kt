/*
 * Holds the LLM, QQ channel and gateway settings, with derived values for readiness checks and the
 * data directory. toJson expands these settings into the nested PicoclawConfigFile structure and
 * encodes it with ConfigHelper.json.
 */
package app.bind

import android.content.Context
import java.io.File
import java.util.TimeZone

data class PrototypeConfig(
    val llmBaseUrl: String,
    val llmApiKey: String,
    val llmModel: String,
    val qqAppId: String,
    val qqAppSecret: String,
    val coreLibraryName: String,
    val coreVersionAssetPath: String,
    val upstreamCommit: String,
    val gatewayPort: Int,
    val sourceLabel: String,
    val sourceSummary: String,
) {
    // True once the LLM key and the QQ bot credentials are all present.
    val isConfigured: Boolean
        get() = llmApiKey.isNotBlank() && qqAppId.isNotBlank() && qqAppSecret.isNotBlank()

    /**
     * This points at the loopback address, so with the default port 18666 it targets /ready on
     * port 18666 of this device.
     */
    val readyUrl: String
        get() = "http://127.0.0.1:$gatewayPort/ready"

    fun getPicoclawDir(context: Context): File = File(context.filesDir, ".picoclaw")

    /**
     * The workspace sits under the data directory, and the model id gets an openai/ prefix, so
     * model m becomes openai/m. The timezone offset is read at call time in minutes and includes
     * daylight saving, so an offset of 28800000 ms becomes 480.
     */
    fun toJson(context: Context): String {
        val config = PicoclawConfigFile(
            agents = AgentsConfig(
                defaults = AgentDefaultsConfig(
                    workspace = File(getPicoclawDir(context), "workspace").absolutePath,
                    modelName = llmModel,
                ),
            ),
            modelList = listOf(
                ModelEntry(
                    modelName = llmModel,
                    model = "openai/$llmModel",
                    apiKey = llmApiKey,
                    apiBase = llmBaseUrl,
                ),
            ),
            runtime = RuntimeConfig(
                timezone = TimeZone.getDefault().id,
                timezoneOffsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000,
            ),
            channels = ChannelsConfig(
                qq = QQChannelConfig(
                    appId = qqAppId,
                    appSecret = qqAppSecret,
                    allowFrom = listOf("*"),
                ),
            ),
            gateway = GatewayConfig(port = gatewayPort),
            tools = ToolsConfig(
                enabled = listOf("message"),
                cron = CronConfig(),
                mediaCleanup = MediaCleanupConfig(),
            ),
        )
        // Because encodeDefaults is on, default-valued fields of the nested config objects are
        // written to the output as well.
        return ConfigHelper.json.encodeToString(PicoclawConfigFile.serializer(), config)
    }
}
