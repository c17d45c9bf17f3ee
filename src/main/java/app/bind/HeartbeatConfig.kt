package app.bind

import kotlinx.serialization.Serializable

/**
 * The core's periodic heartbeat; interval is in minutes. Off by default.
 */
@Serializable(with = HeartbeatConfigSerializer::class)
data class HeartbeatConfig(
    val enabled: Boolean = false,
    val interval: Int = 30,
)
