package app.bind

import kotlinx.serialization.Serializable

/**
 * Periodic removal of downloaded media: files older than maxAge minutes, checked every interval
 * minutes.
 */
@Serializable(with = MediaCleanupConfigSerializer::class)
data class MediaCleanupConfig(
    val enabled: Boolean = true,
    val maxAge: Int = 30,
    val interval: Int = 5,
)
