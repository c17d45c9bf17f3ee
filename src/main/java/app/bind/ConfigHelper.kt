/*
 * Holds the shared Json and OkHttp settings, the fallback runtime configuration, and a helper that
 * masks secrets for display.
 */
package app.bind

import android.content.Context
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

object ConfigHelper {
    /**
     * Unknown keys are skipped instead of failing the decode, output is indented, and
     * default-valued properties are still written.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        prettyPrint = true
        encodeDefaults = true
    }

    /**
     * callTimeout caps the whole call at 15 seconds, even when connect and read each stay within
     * their own limits.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .writeTimeout(12, TimeUnit.SECONDS)
        .callTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * This is the same .picoclaw directory that PrototypeConfig.getPicoclawDir builds, so the two
     * must change together.
     */
    fun getBindConfigFile(context: Context): File =
        File(File(context.filesDir, ".picoclaw"), "bind-config.json")

    fun defaultConfig(): PrototypeConfig {
        // The bundled credentials are empty, so this normally falls back to the public shell.
        val bundled = "".isNotBlank() && "".isNotBlank() && "".isNotBlank()
        // With empty keys, the result reports isConfigured as false.
        return PrototypeConfig(
            llmBaseUrl = "https://coding.dashscope.aliyuncs.com/v1",
            llmApiKey = "",
            llmModel = "qwen3-coder-plus",
            qqAppId = "",
            qqAppSecret = "",
            coreLibraryName = "libqqclawcore.so",
            coreVersionAssetPath = "core/qqclawcore.version",
            upstreamCommit = "d18a319b0ccaeea00618c22d25e6bb6baa57df0f",
            gatewayPort = 18666,
            sourceLabel = if (bundled) {
                "Bundled prototype"
            } else {
                "Public shell"
            },
            sourceSummary = if (bundled) {
                "Using the build-time prototype config."
            } else {
                "No live config is bundled. Import a bind link to activate the runtime."
            },
        )
    }

    // Keeps the first and last characters and hides the middle; short values are returned unchanged.
    fun String.maskSecret(leading: Int, trailing: Int): String {
        // With leading 4 and trailing 4, a value of up to 10 characters comes back unchanged. A
        // 20-character value becomes its first 4 characters, three asterisks and its last 4.
        if (length <= leading + trailing + 3) {
            return this
        }
        return take(leading) + "***" + takeLast(trailing)
    }
}
