/*
 * Serializable cron settings; the exec timeout, in minutes, defaults to 5 when absent from input.
 */
package app.bind

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.telravan.chat.prototype.CronConfig")
data class CronConfig(
    @SerialName("exec_timeout_minutes")
    val execTimeoutMinutes: Int = 5,
)
