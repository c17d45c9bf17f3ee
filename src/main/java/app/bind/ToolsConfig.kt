/*
 * Serializable record of enabled names, cron settings and media cleanup settings under key
 * media_cleanup.
 */
package app.bind

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ToolsConfig(
  val enabled: List<String>,
  val cron: CronConfig,
  @SerialName("media_cleanup") val mediaCleanup: MediaCleanupConfig,
)
