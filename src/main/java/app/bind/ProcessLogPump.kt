/*
 * Reads the core's merged output line by line until the stream closes. Each line is appended to
 * the log file and the status log, then routed to update gateway status.
 */
package app.bind

import java.io.File
import java.io.IOException
import java.io.InterruptedIOException

class ProcessLogPump(
    private val process: Process,
    private val logFile: File,
) {
    suspend fun pump() {
        try {
            process.inputStream.bufferedReader(Charsets.UTF_8).use { reader ->
                reader.lineSequence().forEach { line ->
                    runCatching { logFile.appendText(line + "\n") }
                    GatewayStatus.appendLog(line)
                    CoreManager.routeLogLine(line)
                }
            }
        } catch (e: InterruptedIOException) {
            // Reading was interrupted; nothing to report.
        } catch (t: IOException) {
            // A read failure is reported only while the process is alive; once it has exited, the
            // failure is not logged.
            if (process.isAlive) {
                GatewayStatus.appendLog("qqclawapp core log stream failed: ${t.message.orEmpty()}")
            }
        }
    }
}
