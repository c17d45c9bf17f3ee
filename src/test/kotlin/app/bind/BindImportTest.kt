/*
 * Drives MainActivity with bind links under Robolectric and checks what each import leaves behind:
 * the notice and status on BindManager's flows, the saved bind file, and whether a restart intent
 * was sent. Claim links go to the Python bind portal script, started per test; one test adds an
 * in-process HTTP server that answers 502. BindManager's state outlives a test, so its restored
 * flag is cleared before each one, and every started process and activity is torn down afterwards.
 */
package app.bind

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.telravan.chat.MainActivity
import java.io.File
import java.time.Duration
import java.net.InetSocketAddress
import java.util.Base64
import kotlinx.serialization.MissingFieldException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Bind links given to MainActivity, imported against the bind-portal stand-in (stubs/portal). */
@RunWith(RobolectricTestRunner::class)
class BindImportTest {
    private val app = RuntimeEnvironment.getApplication()
    private val servers = mutableListOf<Process>()

    @Before
    fun freshStart() {
        // A launch restores the saved config only while this flag is false; the restore test
        // relies on this again before its second launch.
        BindManager.restored = false
    }

    private val launched = mutableListOf<ActivityController<MainActivity>>()

    /** Ends each screen, so no composition is left collecting state while later tests run. */
    @After
    fun close() {
        // Kills each portal process, destroys each launched activity, then drains the main looper
        // so the teardown work runs now.
        servers.forEach { it.destroy() }
        launched.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun payload(json: String) =
        "qqclawapp://pair?payload=" + Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray())

    /**
     * v and key let a case break the version or blank the API key while every other field stays
     * valid.
     */
    private fun fields(v: Int = 1, key: String = "sk-p") =
        """{"v":$v,"lb":"https://llm.example/v1","lk":"$key","lm":"model-p","qa":"102030405060","qs":"qq-secret"}"""

    private fun portal(vararg sessions: String): String {
        // Port 0 lets the OS pick a free port. Each session is six comma-separated fields, token
        // first. The script's first stdout line names the base URL after the text listening on.
        val args = listOf("python3", "stubs/portal/bind_portal.py", "--port", "0") + sessions.flatMap { listOf("--session", it) }
        val process = ProcessBuilder(args).start().also { servers += it }
        return process.inputStream.bufferedReader().readLine().substringAfter("listening on ").trim()
    }

    private fun launch(link: String? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, link?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) })
            .setup().also { launched += it; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    /** Waits until the import has left [notice] on the screen's status (and its caller has had time to act on the result). */
    private fun awaitNotice(notice: String): BindStatus {
        val end = System.currentTimeMillis() + 10_000
        var settled = 0
        // The notice must match on ten polls in a row, roughly 400 ms at a 20 ms sleep plus a 20
        // ms idle each, and any mismatch resets the count; after 10 s the assertion fails and
        // shows the last notice.
        while (settled < 10) {
            assertTrue("notice: ${BindManager.bindStatusFlow.value.notice}", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            settled = if (BindManager.bindStatusFlow.value.notice == notice) settled + 1 else 0
        }
        return BindManager.bindStatusFlow.value
    }

    private fun saved() = ConfigHelper.json.decodeFromString(PersistedBindConfig.serializer(), ConfigHelper.getBindConfigFile(app).readText())

    /**
     * nextStartedService removes each intent it returns, so this drains the queue: a second call
     * sees only the intents sent since the first.
     */
    private fun restartSent() =
        generateSequence { shadowOf(app).nextStartedService }.toList().any { it.action == "com.qqclawapp.prototype.RESTART" }

    @Test
    fun payloadLinkImportsSavesAndRestarts() {
        launch(payload(fields()))
        val status = awaitNotice("Imported bind config from the QR payload.")
        assertEquals("Bind session", status.sourceLabel)
        assertEquals("Imported QQ 1020***5060 with model model-p.", status.summary)
        assertTrue(status.hasBoundConfig)
        assertEquals("model-p", saved().llmModel)
        assertEquals("sk-p", BindManager.configFlow.value.llmApiKey)
        assertTrue(restartSent())
    }

    @Test
    fun claimLinkSavesThePortalConfigWithOneDeviceId() {
        val base = portal("T1,https://llm.example/v1,sk-c,model-c,102030405060,qq-secret", "T2,https://llm.example/v1,sk-d,model-d,102030405061,qq-secret")
        // bind_base ends in a slash, yet the notice and the saved bindBaseUrl both expect the base
        // without it.
        val activity = launch("qqclawapp://pair?bind_token=T1&bind_base=$base/")
        awaitNotice("Claimed bind session from $base.")
        val first = saved()
        assertEquals(listOf(base, "T1", "model-c"), listOf(first.bindBaseUrl, first.bindToken, first.llmModel))
        assertTrue(first.claimedAt!!.isNotBlank())
        assertEquals(File(app.filesDir, ".picoclaw/device-id.txt").readText(), first.deviceId)
        assertTrue(restartSent())
        // This reaches the same server under another host name, so the second claim comes from a
        // different base URL string; the device id must still stay the same.
        val other = base.replace("127.0.0.1", "localhost")
        activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("qqclawapp://pair?bind_token=T2&bind_base=$other")))
        awaitNotice("Claimed bind session from $other.")
        assertEquals("T2", saved().bindToken)
        assertEquals(first.deviceId, saved().deviceId)
    }

    @Test
    fun badLinksAndPortalErrorsKeepTheSavedBind() {
        val portalBase = portal("T1,https://llm.example/v1,sk-c,model-c,102030405060,qq-secret")
        val raw = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = if (exchange.requestURI.path.startsWith("/empty")) "" else "{\"message\":\"" + "x".repeat(200) + "\"}"
                // A length of -1 sends no body, for the empty case; the other body is a JSON
                // message of 200 x's, ASCII, so its byte count equals its length.
                exchange.sendResponseHeaders(502, if (body.isEmpty()) -1 else body.length.toLong())
                exchange.responseBody.use { it.write(body.toByteArray()) }
            }
            start()
        }
        val rawBase = "http://127.0.0.1:${raw.address.port}"
        val activity = launch(payload(fields()))
        awaitNotice("Imported bind config from the QR payload.")
        // Drains the first import's restart intent, so each case below sees only the intents it
        // causes.
        restartSent()
        val before = BindManager.bindStatusFlow.value
        // The raw 502 body's notice is its first 160 characters: the 12-character message prefix
        // plus 148 x's. An empty body gives a notice naming the HTTP status instead.
        listOf(
            "qqclawapp://pair?other=1" to "Bind link is missing payload.",
            payload(fields(v = 2)) to "Unsupported bind payload version.",
            payload(fields(key = " ")) to "LLM API key is required.",
            "qqclawapp://pair?bind_token=T9&bind_base=$portalBase" to "Unknown bind token.",
            "qqclawapp://pair?bind_token=T1" to "Bind link is missing bind_base.",
            "qqclawapp://pair?bind_token=T1&bind_base=$rawBase" to "{\"message\":\"" + "x".repeat(148),
            "qqclawapp://pair?bind_token=T1&bind_base=$rawBase/empty" to "Bind claim failed with HTTP 502.",
        ).forEach { (link, notice) ->
            activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            val status = awaitNotice(notice)
            // A failed import changes only the notice; the label, summary, import time and bound
            // flag stay as they were.
            assertEquals(before.copy(notice = notice), status)
            assertEquals("model-p", saved().llmModel)
            assertFalse(link, restartSent())
        }
        raw.stop(0)
    }

    @Test
    fun restoreAtLaunchUsesTheSavedBindOrFallsBack() {
        ConfigHelper.getBindConfigFile(app).apply { parentFile?.mkdirs() }
            .writeText(ConfigHelper.json.encodeToString(PersistedBindConfig.serializer(), PersistedBindConfig("b", "k", "m", "102030405060", "s", 5L)))
        launch()
        assertEquals(BindStatus("Bind session", "Imported QQ 1020***5060 with model m.", "Bind config is active.", 5L, true), BindManager.bindStatusFlow.value)
        // llmBaseUrl holds a number and the other fields are missing, so decoding fails and the
        // launch falls back to the public shell, with no bind time.
        ConfigHelper.getBindConfigFile(app).writeText("{\"llmBaseUrl\": 1}")
        BindManager.restored = false
        launch()
        assertEquals("Public shell", BindManager.bindStatusFlow.value.sourceLabel)
        assertFalse(BindManager.bindStatusFlow.value.hasBoundConfig)
        assertNull(BindManager.bindStatusFlow.value.importedAtEpochMs)
    }

    @Test
    fun coreConfigRoundTripsAndRequiresEveryKey() {
        val json = BindManager.configFlow.value.copy(llmModel = "m").toJson(app)
        val file = ConfigHelper.json.decodeFromString(PicoclawConfigFile.serializer(), json)
        assertEquals(json, ConfigHelper.json.encodeToString(PicoclawConfigFile.serializer(), file))
        listOf("max_tokens", "monitor_usb", "max_age", "interval").forEach { key ->
            val broken = json.replaceFirst("\"$key\"", "\"x\"")
            assertTrue(key, broken != json)
            // Each missing key must fail with MissingFieldException rather than take a default.
            assertTrue(key, runCatching { ConfigHelper.json.decodeFromString(PicoclawConfigFile.serializer(), broken) }.exceptionOrNull() is MissingFieldException)
        }
    }
}
