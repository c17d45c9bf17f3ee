package app.bind

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails if either is missing.
 */
@Serializable
data class BindClaimRequest(
    val bindToken: String,
    val deviceId: String,
)
