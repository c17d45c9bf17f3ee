/*
 * Stores the LLM endpoint and QQ app credentials, serialized under their camelCase property names.
 */
package app.bind

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The four nullable fields default to null, so input that lacks them still decodes; the other six
 * are required.
 */
@Serializable
@SerialName("com.telravan.chat.prototype.PersistedBindConfig")
data class PersistedBindConfig(
    val llmBaseUrl: String,
    val llmApiKey: String,
    val llmModel: String,
    val qqAppId: String,
    val qqAppSecret: String,
    val importedAtEpochMs: Long,
    val bindBaseUrl: String? = null,
    val bindToken: String? = null,
    val deviceId: String? = null,
    val claimedAt: String? = null,
)
