/*
 * Drives PrototypeService under Robolectric by sending it one intent per action, then checks the
 * core process, GatewayStatus.stateView, the written config and logs, and the notification. Before
 * each test, an executable script is copied in under the core library's name, its directory is set
 * as nativeLibraryDir, a bind config is saved and reloaded, and the service is created. After each
 * test, CoreManager.stop runs to completion. send returns only when every job the command launched
 * in the service scope has finished, while await polls the state flow for changes the running core
 * makes later. The last test runs ProxyServer on its own, tunnelling CONNECT to a local echo
 * socket.
 */
package app.bind

import android.app.NotificationManager
import android.content.Intent
import com.telravan.chat.prototype.PrototypeService
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The service's actions against the stand-in core (stubs/core), installed where the installer puts native libraries. */
@RunWith(RobolectricTestRunner::class)
class CoreRuntimeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set as the app's nativeLibraryDir, so the service finds the core library here; deleting the
     * file inside is how a missing core is simulated.
     */
    private val libDir = File(app.cacheDir, "lib")
    /**
     * Built once per test in bind. Every send reuses it, so all actions in one test reach the same
     * service instance.
     */
    private lateinit var controller: ServiceController<PrototypeService>

    @Before
    fun bind() {
        libDir.mkdirs()
        // true overwrites a copy left by an earlier test. copyTo returns the target, so
        // setExecutable marks the copied file, which must be executable because the core runs as a
        // separate Process.
        File("stubs/core/qqclawcore.py").copyTo(File(libDir, "libqqclawcore.so"), true).setExecutable(true)
        app.applicationInfo.nativeLibraryDir = libDir.absolutePath
        // Saved before the service is created, so the first START already sees a complete bind
        // with model-a.
        saveBind("model-a")
        // create() runs only onCreate; no command is delivered until send.
        controller = Robolectric.buildService(PrototypeService::class.java).create()
    }

    @After
    fun stop() = runBlocking { CoreManager.stop() }

    private fun saveBind(model: String) {
        // The fields are base URL, key, model, app id, secret and a number. Only the model changes
        // between calls, so a restart can be told apart by model_name in config.json.
        val config = PersistedBindConfig("http://127.0.0.1:9/v1", "sk-test", model, "1020304050", "app-secret", 1L)
        // The parent directory is created first, because writeText does not create missing
        // directories.
        ConfigHelper.getBindConfigFile(app).apply { parentFile?.mkdirs() }
            .writeText(ConfigHelper.json.encodeToString(PersistedBindConfig.serializer(), config))
        // Reloads the file into BindManager. The later delete test shows that the file alone
        // decides whether credentials are complete after this call.
        BindManager.restoreConfig(app, "")
    }

    private fun send(action: String?): PrototypeService {
        // flags 0 and startId 1. A null action is also passed through; the restart test shows it
        // still starts a core.
        controller.withIntent(Intent(action)).startCommand(0, 1)
        val service = controller.get()
        // Joins the current children of the scope's Job, so work that onStartCommand launched
        // there has finished. Anything the core process changes after that has to be polled with
        // await.
        runBlocking { service.scope.coroutineContext[Job]!!.children.toList().joinAll() }
        return service
    }

    private fun await(what: String, check: (RuntimeSnapshot) -> Boolean): RuntimeSnapshot {
        // Polls every 100 ms for up to 10 s and fails with the last snapshot in the message. The
        // returned snapshot is read again after check passes, so it may be newer than the one
        // checked.
        val end = System.currentTimeMillis() + 10_000
        while (!check(GatewayStatus.stateView.value)) {
            assertTrue("timed out waiting for $what: ${GatewayStatus.stateView.value}", System.currentTimeMillis() < end)
            Thread.sleep(100)
        }
        return GatewayStatus.stateView.value
    }

    @Test
    fun startRunsCoreWithItsConfigLogsAndHealth() {
        send("com.qqclawapp.prototype.START")
        // These two checks are polled rather than asserted, because they are not yet Success when
        // send returns; process and serviceRunning are then read from the same snapshot.
        val state = await("a healthy, ready core") {
            it.health.state == CheckState.Success && it.qqGateway.state == CheckState.Success
        }
        assertTrue(state.serviceRunning)
        assertEquals(CheckState.Success, state.process.state)
        // The proxy's port varies between runs, so only the line's prefix is matched.
        assertTrue(state.logs.any { it.startsWith("Using local CONNECT proxy at http://127.0.0.1:") })
        val dir = File(app.filesDir, ".picoclaw")
        val config = File(dir, "config.json").readText()
        // Keys are matched as raw text, so each check depends on the exact spacing written into
        // config.json, such as a space after the colon.
        listOf("\"restrict_to_workspace\": true", "\"model_name\": \"model-a\"", "\"app_id\": \"1020304050\"",
            "\"heartbeat\"", "\"monitor_usb\"", "\"exec_timeout_minutes\"", "\"media_cleanup\"", "\"timezone\"")
            .forEach { assertTrue("$it in $config", config.contains(it)) }
        assertTrue(File(dir, "logs/qqclawapp-core.log").readText().contains("QQ gateway ready"))
        // 1001 is the id of the notification that the STOP test later sees removed with
        // stopForeground.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1001)
        assertEquals("qqclawapp runtime active", shadowOf(notification).contentText)
    }

    @Test
    fun restartRunsANewCoreWithTheConfigActiveNow() {
        // Any command with a null action starts a core, giving a first process to compare against.
        send(null)
        val first = CoreManager.coreProcess!!
        // Changes the saved model, so the restart has to rewrite config.json from the bind active
        // now.
        saveBind("model-b")
        send("com.qqclawapp.prototype.RESTART")
        // Both facts hold as soon as send returns: RESTART ends the old process and starts a new
        // one inside the joined jobs.
        assertFalse(first.isAlive)
        assertTrue(CoreManager.coreProcess!!.isAlive)
        assertTrue(GatewayStatus.stateView.value.serviceRunning)
        assertTrue(File(app.filesDir, ".picoclaw/config.json").readText().contains("\"model_name\": \"model-b\""))
    }

    @Test
    fun refreshChecksHealthWithoutRestarting() {
        send("com.qqclawapp.prototype.START")
        val process = CoreManager.coreProcess
        // Set by the START run. The 5 ms sleep makes a later timestamp strictly greater even at
        // millisecond resolution.
        val before = GatewayStatus.stateView.value.lastHealthEpochMs!!
        Thread.sleep(5)
        send("com.qqclawapp.prototype.REFRESH")
        // The same Process object, so REFRESH reran the health check without relaunching the core.
        assertSame(process, CoreManager.coreProcess)
        assertTrue(GatewayStatus.stateView.value.lastHealthEpochMs!! > before)
    }

    @Test
    fun stopDestroysCoreAndStopsTheService() {
        send("com.qqclawapp.prototype.START")
        val process = CoreManager.coreProcess!!
        // The service is returned so its shadow can show that it called stopSelf and left the
        // foreground.
        val service = send("com.qqclawapp.prototype.STOP")
        assertFalse(process.isAlive)
        val state = GatewayStatus.stateView.value
        // A STOP records this fixed summary and a Skipped health check, unlike an exit, which
        // records its code.
        assertEquals("stopped by qqclawapp", state.lastExitSummary)
        assertEquals(CheckState.Skipped, state.health.state)
        assertFalse(state.serviceRunning)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun coreExitingByItselfIsRecordedAndForgotten() {
        send("com.qqclawapp.prototype.START")
        val process = CoreManager.coreProcess!!
        // Ends the process outside the service. The exit is then recorded asynchronously, hence
        // await, and coreProcess is cleared.
        process.destroy()
        val state = await("the exit") { it.lastExitSummary.startsWith("core exited with code") }
        // exitValue throws while a process is still running; the awaited summary shows it has
        // exited.
        assertEquals("core exited with code ${process.exitValue()}", state.lastExitSummary)
        assertEquals(null, CoreManager.coreProcess)
    }

    @Test
    fun startRefusesWithoutCredentialsOrCore() {
        // With credentials still complete, START reports the missing library.
        File(libDir, "libqqclawcore.so").delete()
        send("com.qqclawapp.prototype.START")
        assertEquals("Bundled qqclaw core library is missing.", GatewayStatus.stateView.value.process.summary)
        // Even with the library still deleted, the second START reports incomplete credentials on
        // both process and qqGateway, so credentials are checked before the library.
        ConfigHelper.getBindConfigFile(app).delete()
        BindManager.restoreConfig(app, "")
        send("com.qqclawapp.prototype.START")
        val process = GatewayStatus.stateView.value.process
        assertEquals(CheckState.Error, process.state)
        assertEquals("Local credentials are incomplete.", process.summary)
        val qq = GatewayStatus.stateView.value.qqGateway
        assertEquals(CheckState.Error, qq.state)
        assertTrue(qq.detail.startsWith("Import a bind link"))
        // Neither refusal leaves a core process behind.
        assertEquals(null, CoreManager.coreProcess)
    }

    @Test
    fun destroyingTheServiceShutsTheCoreDown() {
        send("com.qqclawapp.prototype.START")
        val process = CoreManager.coreProcess!!
        // destroy() runs onDestroy without any STOP intent, and the shutdown finishes
        // asynchronously, so it is polled.
        controller.destroy()
        await("the shutdown") { !process.isAlive && it.lastExitSummary == "stopped by qqclawapp" }
        assertFalse(GatewayStatus.stateView.value.serviceRunning)
    }

    @Test
    fun proxyTunnelsConnectAndRefusesOtherRequests() = runBlocking {
        // start returns the listening port; a second call returns that same port instead of
        // opening another.
        val port = ProxyServer.start()
        assertEquals(port, ProxyServer.start())
        ServerSocket(0).use { echo ->
            thread { echo.accept().use { it.getInputStream().copyTo(it.getOutputStream()) } }
            Socket("127.0.0.1", port).use { client ->
                client.getOutputStream().write("CONNECT 127.0.0.1:${echo.localPort} HTTP/1.1\r\n\r\n".toByteArray())
                val reader = client.getInputStream().bufferedReader()
                // A CONNECT is answered by this status line and an empty line; after that, bytes
                // are relayed both ways, so the echoed ping returns.
                assertEquals("HTTP/1.1 200 Connection Established", reader.readLine())
                assertEquals("", reader.readLine())
                client.getOutputStream().write("ping\n".toByteArray())
                assertEquals("ping", reader.readLine())
            }
        }
        Socket("127.0.0.1", port).use { client ->
            client.getOutputStream().write("GET / HTTP/1.1\r\nHost: x\r\n\r\n".toByteArray())
            // Any method other than CONNECT is refused with 501.
            assertEquals("HTTP/1.1 501 Not Implemented", client.getInputStream().bufferedReader().readLine())
        }
        ProxyServer.stop()
        // Binding a new ServerSocket to the port fails unless stop released it; close frees the
        // port again.
        ServerSocket(port).close()
    }
}
