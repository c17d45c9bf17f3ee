package app.bind

import kotlinx.serialization.Serializable

/**
 * Device monitoring in the core; a phone shell leaves it off.
 */
@Serializable(with = DevicesConfigSerializer::class)
data class DevicesConfig(
    val enabled: Boolean = false,
    val monitorUsb: Boolean = false,
)
