/*
 * Carries the model endpoint, key and model name plus QQ app credentials, serialized by a custom
 * serializer.
 */
package app.bind

import kotlinx.serialization.Serializable

@Serializable(with = BindPayloadSerializer::class)
data class BindPayload(
    val version: Int = 1,
    val llmBaseUrl: String,
    val llmApiKey: String,
    val llmModel: String,
    val qqAppId: String,
    val qqAppSecret: String,
)
