/*
 * Request body that pairs a bind token with a device id, serialized under snake_case keys.
 */
package app.bind

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BindClaimRequest(
    @SerialName("bind_token") val bindToken: String,
    @SerialName("device_id") val deviceId: String,
)
