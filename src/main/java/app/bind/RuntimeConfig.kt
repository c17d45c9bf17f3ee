/*
 * Holds a timezone name and its offset in minutes. Both keys are required.
 */
package app.bind

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.telravan.chat.prototype.RuntimeConfig")
data class RuntimeConfig(
    @SerialName("timezone") val timezone: String,
    @SerialName("timezone_offset_minutes") val timezoneOffsetMinutes: Int,
)
