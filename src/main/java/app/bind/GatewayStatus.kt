/*
 * Holds one process-wide RuntimeSnapshot in a MutableStateFlow that the screen observes through
 * stateView. Each mutator replaces the snapshot with update, copying only the fields it changes,
 * so concurrent writers don't lose each other's changes. markStarting resets all three checks for
 * a launch, the markQq methods move the gateway check between states, and markStopped clears the
 * pid and parks health as Skipped.
 */
package app.bind

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 进程内的运行时状态快照，供界面读取。
 */
object GatewayStatus {
  /**
   * Starts with the three checks labelled and Idle; every other snapshot field takes its default,
   * and markStarting recreates these checks with the same labels.
   */
  internal val state = MutableStateFlow(
    RuntimeSnapshot(
      process = CheckSnapshot("core process"),
      qqGateway = CheckSnapshot("qq gateway"),
      health = CheckSnapshot("local health"),
    )
  )
  /**
   * Read-only view for the screen: it can observe the state, but only app.bind code changes it.
   */
  val stateView = state.asStateFlow()

  /**
   * Keeps only the newest 120 lines: with 120 already stored, appending one drops the oldest,
   * leaving 120.
   */
  fun appendLog(line: String) {
    state.update { current -> current.copy(logs = (current.logs + line).takeLast(120)) }
  }

  /**
   * Clears lastExitSummary so a previous stop reason is not shown during the new run.
   */
  fun markStarting(binaryPath: String, configPath: String) {
    state.update { current ->
      current.copy(
        lastStartEpochMs = System.currentTimeMillis(),
        process = CheckSnapshot("core process", CheckState.Running, "Extracting bundled core and launching gateway."),
        qqGateway = CheckSnapshot("qq gateway", CheckState.Idle, "Waiting for gateway logs."),
        health = CheckSnapshot("local health", CheckState.Idle, "Waiting for the local HTTP server."),
        coreBinaryPath = binaryPath,
        configPath = configPath,
        lastExitSummary = "",
      )
    }
  }

  /**
   * Changes only the gateway check's state and texts; its label and latency are kept.
   */
  fun markQqRunning(summary: String, detail: String) {
    state.update { current ->
      current.copy(
        qqGateway = current.qqGateway.copy(
          state = CheckState.Running,
          summary = summary,
          detail = detail,
        )
      )
    }
  }

  fun markQqSuccess(summary: String, detail: String) {
    state.update { current ->
      current.copy(
        qqGateway = current.qqGateway.copy(
          state = CheckState.Success,
          summary = summary,
          detail = detail,
        )
      )
    }
  }

  /**
   * Sets both process and gateway checks to Error with the same texts and clears pid, but leaves
   * serviceRunning and health as they were.
   */
  fun markQqError(processSummary: String, qqDetail: String) {
    state.update { current ->
      current.copy(
        pid = null,
        process = current.process.copy(
          state = CheckState.Error,
          summary = processSummary,
          detail = qqDetail,
        ),
        qqGateway = current.qqGateway.copy(
          state = CheckState.Error,
          summary = processSummary,
          detail = qqDetail,
        ),
      )
    }
  }

  /**
   * Health latency is cleared so no stale measurement remains, and lastExitSummary keeps the
   * reason until the next markStarting.
   */
  fun markStopped(reason: String) {
    state.update { current ->
      current.copy(
        serviceRunning = false,
        pid = null,
        process = current.process.copy(
          state = CheckState.Idle,
          summary = "Embedded qqclaw core is stopped.",
          detail = reason,
        ),
        health = current.health.copy(
          state = CheckState.Skipped,
          summary = "Health polling is inactive because the core is stopped.",
          detail = "",
          latencyMs = null,
        ),
        lastExitSummary = reason,
      )
    }
  }

  /**
   * Only the serviceRunning flag changes; every check keeps its state.
   */
  fun setRunning(running: Boolean) {
    state.update { current -> current.copy(serviceRunning = running) }
  }

}
