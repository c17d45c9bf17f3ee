package app.bind

import kotlinx.serialization.Serializable

/**
 * AgentDefaultsConfigSerializer writes and reads these under snake_case keys (model_name, max_tokens,
 * ...), like ModelEntry; every key is required when decoding.
 */
@Serializable(with = AgentDefaultsConfigSerializer::class)
data class AgentDefaultsConfig(
    val workspace: String,
    val restrictToWorkspace: Boolean,
    val provider: String,
    val modelName: String,
    val maxTokens: Int,
    val temperature: Double,
    val maxToolIterations: Int,
    val summarizeMessageThreshold: Int,
    val summarizeTokenPercent: Int,
) {
    // Builds a config with the standard agent settings; all fields stay required when decoding.
    constructor(workspace: String, modelName: String) : this(
        workspace,
        true,
        "openai",
        modelName,
        8192,
        0.7,
        8,
        20,
        75,
    )
}
