/*
 * Immutable status record; only the three CheckSnapshot fields lack defaults, so every
 * construction must supply them.
 */
package app.bind

data class RuntimeSnapshot(
    val serviceRunning: Boolean = false,
    val pid: Int? = null,
    val lastStartEpochMs: Long? = null,
    val lastHealthEpochMs: Long? = null,
    val process: CheckSnapshot,
    val qqGateway: CheckSnapshot,
    val health: CheckSnapshot,
    val coreBinaryPath: String = "",
    val configPath: String = "",
    val lastExitSummary: String = "",
    val logs: List<String> = emptyList(),
)
