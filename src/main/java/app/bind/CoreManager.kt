/*
 * Starts, watches and stops the bundled core as a child process, and turns its output and a local
 * HTTP probe into GatewayStatus updates. start runs under coreRuntimeMutex: it restores config,
 * writes config.json, starts ProxyServer and launches the core with proxy and timezone environment
 * variables. It then spawns a log pump, an exit watcher and the health loop on one IO scope. The
 * log pump feeds each line to routeLogLine, which maps known phrases to QQ gateway states. stop
 * takes the same mutex to kill the process, then joins the background jobs and stops the proxy,
 * and ProcessExitWatcher shares the mutex and coreProcess to clear it when its process ends.
 */
package app.bind

import android.content.Context
import android.os.SystemClock
import java.io.File
import java.io.IOException
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Request

object CoreManager {
    /**
     * Serializes start, stop and the exit watcher's clearing of coreProcess, so a launch and a
     * teardown never interleave.
     */
    internal val coreRuntimeMutex = Mutex()
    /**
     * SupervisorJob keeps one failed child (log pump, watcher or health loop) from cancelling the
     * others, and the IO dispatcher suits the blocking reads and waits they make.
     */
    private val coreScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Internal so ProcessExitWatcher can null it; it is set only after a successful launch and
     * cleared by stop or by the watcher on exit.
     */
    internal var coreProcess: Process? = null
    private var coreLogJob: Job? = null
    private var coreExitWatchJob: Job? = null
    /**
     * Matches each core output line by substring in the order below, and the first match wins;
     * lines matching nothing leave status unchanged. Connect and identify mark QQ as running,
     * while ready and resumed mark it successful.
     */
    fun routeLogLine(line: String) {
        when {
            line.contains("QQ gateway connected") -> {
                GatewayStatus.markQqRunning(
                    summary = "QQ gateway socket connected.",
                    detail = line,
                )
            }

            line.contains("Sending QQ identify") -> {
                GatewayStatus.markQqRunning(
                    summary = "QQ gateway identify sent.",
                    detail = line,
                )
            }

            line.contains("QQ gateway ready") -> {
                GatewayStatus.markQqSuccess(
                    summary = "QQ gateway session is ready.",
                    detail = line,
                )
            }

            line.contains("QQ session resumed") -> {
                GatewayStatus.markQqSuccess(
                    summary = "QQ gateway session resumed successfully.",
                    detail = line,
                )
            }

            // Any of these failure phrases sets only the qqGateway sub-state to Error, leaving the
            // process state as it was.
            line.contains("Failed to obtain QQ access token") ||
                line.contains("Failed to get QQ gateway URL") ||
                line.contains("Failed to connect QQ gateway") ||
                line.contains("Failed to handle QQ") -> {
                GatewayStatus.state.update {
                    it.copy(
                        qqGateway = it.qqGateway.copy(
                            state = CheckState.Error,
                            summary = "QQ gateway startup failed.",
                            detail = line,
                        ),
                    )
                }
            }
        }
    }

    private var healthJob: Job? = null

    /**
     * Returns early while a loop is active, so repeated calls start one loop; a finished or
     * cancelled loop (stop cancels it) is replaced by a new one.
     */
    fun ensureHealthLoop(context: Context) {
        if (healthJob?.isActive == true) {
            return
        }
        healthJob = coreScope.launch {
            ConfigRefreshLoop(context).run(this)
        }
    }

    /**
     * Makes one blocking GET to readyUrl and stores the result with a wall-clock timestamp. A 2xx
     * is Success and any other code is Error, e.g. 503 gives detail "HTTP 503". An IOException
     * such as a refused connection counts as Running, meaning the core's HTTP server is not
     * answering yet.
     */
    fun checkLocalHealth(context: Context) {
        if (!BindManager.restored) {
            BindManager.restoreConfig(context, "")
        }
        val config = BindManager.configState.value
        val startedAt = SystemClock.elapsedRealtime()
        val snapshot = try {
            val request = Request.Builder()
            request.url(config.readyUrl)
            val response = HttpClientHolder.httpClient.newCall(request.build()).execute()
            response.use {
                // Latency runs from before the request is built until the response arrives, on the
                // monotonic clock.
                val latencyMs = SystemClock.elapsedRealtime() - startedAt
                if (it.code in 200..299) {
                    CheckSnapshot(
                        label = "local health",
                        state = CheckState.Success,
                        summary = "Local qqclaw gateway is healthy.",
                        detail = "GET ${config.readyUrl}",
                        latencyMs = latencyMs,
                    )
                } else {
                    CheckSnapshot(
                        label = "local health",
                        state = CheckState.Error,
                        summary = "Local gateway is reachable but not ready.",
                        detail = "HTTP ${it.code}",
                        latencyMs = latencyMs,
                    )
                }
            }
        } catch (t: IOException) {
            CheckSnapshot(
                label = "local health",
                state = CheckState.Running,
                summary = "Waiting for the embedded gateway HTTP server.",
                detail = t.message.orEmpty(),
                latencyMs = SystemClock.elapsedRealtime() - startedAt,
            )
        }

        GatewayStatus.state.update {
            it.copy(
                lastHealthEpochMs = System.currentTimeMillis(),
                health = snapshot,
            )
        }
    }

    /**
     * Only reports status, without launching, when credentials are incomplete, the core is already
     * alive or the library file is missing. A failed launch also releases the proxy, since that
     * path is the only one of these that has started it.
     */
    suspend fun start(context: Context) {
        coreRuntimeMutex.withLock {
            if (!BindManager.restored) {
                BindManager.restoreConfig(context, "")
            }
            val config = BindManager.configState.value
            if (!config.isConfigured) {
                GatewayStatus.markQqError(
                    processSummary = "Local credentials are incomplete.",
                    qqDetail = "Import a bind link from bindportal.example before starting qqclawapp.",
                )
                return
            }
            // Already running: refresh status and health rather than spawn a second core.
            if (coreProcess?.isAlive == true) {
                GatewayStatus.setRunning(true)
                ensureHealthLoop(context)
                checkLocalHealth(context)
                return
            }

            val picoclawDir = config.getPicoclawDir(context)
            val coreFile = File(context.applicationInfo.nativeLibraryDir, config.coreLibraryName)
            val configFile = File(picoclawDir, "config.json")
            val logFile = File(picoclawDir, "logs/qqclawapp-core.log")
            val workspaceDir = File(picoclawDir, "workspace")
            // Directories are created before the core file check, so they exist even when launch
            // is refused.
            picoclawDir.mkdirs()
            configFile.parentFile?.mkdirs()
            logFile.parentFile?.mkdirs()
            workspaceDir.mkdirs()

            if (!coreFile.exists()) {
                GatewayStatus.markQqError(
                    processSummary = "Bundled qqclaw core library is missing.",
                    qqDetail = coreFile.absolutePath,
                )
                return
            }

            // config.json is rewritten from the current config on every launch, so the core starts
            // from the latest bound values.
            configFile.writeText(config.toJson(context))
            GatewayStatus.markStarting(
                binaryPath = coreFile.absolutePath,
                configPath = configFile.absolutePath,
            )
            // The proxy starts before the core so its port can be passed in the environment.
            val proxyPort = ProxyServer.start()
            val proxyUrl = "http://127.0.0.1:$proxyPort"
            GatewayStatus.appendLog("Using local CONNECT proxy at $proxyUrl")
            // stderr is merged into stdout so the single log pump sees both streams.
            val pb = ProcessBuilder(coreFile.absolutePath, "gateway", "-d")
                .directory(picoclawDir)
                .redirectErrorStream(true)
            pb.environment().apply {
                put("HOME", context.filesDir.absolutePath)
                put("PICOCLAW_HOME", picoclawDir.absolutePath)
                put("PICOCLAW_CONFIG", configFile.absolutePath)
                put("TMPDIR", context.cacheDir.absolutePath)
                val tz = TimeZone.getDefault()
                put("TZ", tz.id)
                put("PICOCLAW_TIMEZONE", tz.id)
                // Current offset in whole minutes, e.g. UTC+08:00 gives 28_800_000 / 60_000 = 480;
                // integer division truncates toward zero.
                put("PICOCLAW_TZ_OFFSET_MINUTES", (tz.getOffset(System.currentTimeMillis()) / 60_000).toString())
                // Upper- and lower-case proxy variables all point at the local proxy, so the
                // core's traffic goes through it whichever spelling it reads.
                put("HTTP_PROXY", proxyUrl)
                put("HTTPS_PROXY", proxyUrl)
                put("ALL_PROXY", proxyUrl)
                put("http_proxy", proxyUrl)
                put("https_proxy", proxyUrl)
                put("all_proxy", proxyUrl)
            }

            // A core that can't be launched releases the proxy and is reported instead of thrown.
            val process = try {
                pb.start()
            } catch (e: IOException) {
                ProxyServer.stop()
                GatewayStatus.markQqError(
                    processSummary = "Bundled qqclaw core could not be launched.",
                    qqDetail = e.message.orEmpty(),
                )
                return
            }
            // Recorded inside the lock so a later stop or exit watcher sees this process.
            coreProcess = process
            GatewayStatus.state.update {
                it.copy(
                    pid = null,
                    process = it.process.copy(
                        state = CheckState.Success,
                        summary = "Embedded qqclaw core is running.",
                        detail = "",
                    ),
                )
            }

            // Each launch gets its own pump and watcher bound to this process instance.
            coreLogJob = coreScope.launch {
                ProcessLogPump(process, logFile).pump()
            }
            coreExitWatchJob = coreScope.launch {
                ProcessExitWatcher(process).watch()
            }

            ensureHealthLoop(context)
            checkLocalHealth(context)
        }
    }

    /**
     * Kills the core under the lock with a plain destroy, up to 1200 ms grace, then a forced kill.
     * coreProcess is cleared first so the exit watcher's identity check leaves it alone.
     */
    suspend fun stop() {
        coreRuntimeMutex.withLock {
            healthJob?.cancel()
            healthJob = null

            val process = coreProcess
            coreProcess = null
            process?.let {
                it.destroy()
                it.waitFor(1200, TimeUnit.MILLISECONDS)
                if (it.isAlive) {
                    it.destroyForcibly()
                }
            }
        }

        // Jobs are joined after releasing the lock, because the exit watcher takes
        // coreRuntimeMutex once the process ends; joining it while holding the lock would wait
        // forever.
        coreLogJob?.cancelAndJoin()
        coreLogJob = null
        coreExitWatchJob?.cancelAndJoin()
        coreExitWatchJob = null
        // Proxy and status are torn down even when no process was running.
        ProxyServer.stop()
        GatewayStatus.markStopped("stopped by qqclawapp")
    }

}
