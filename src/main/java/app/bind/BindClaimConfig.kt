/*
 * Serializable record pairing the LLM endpoint, key and model with QQ app credentials under
 * snake_case JSON keys.
 */
package app.bind

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is required, so decoding fails when any key is absent.
 */
@Serializable
@SerialName("com.telravan.chat.prototype.BindClaimConfig")
data class BindClaimConfig(
  @SerialName("llm_base_url") val llmBaseUrl: String,
  @SerialName("llm_api_key") val llmApiKey: String,
  @SerialName("llm_model") val llmModel: String,
  @SerialName("qq_appid") val qqAppId: String,
  @SerialName("qq_appsecret") val qqAppSecret: String,
)
