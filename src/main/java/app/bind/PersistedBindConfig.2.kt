package app.bind

import kotlinx.serialization.Serializable

/**
 * The bind fields default to null, so stored data without them still decodes.
 */
@Serializable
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
