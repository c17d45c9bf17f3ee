package app.bind

import kotlinx.serialization.Serializable

/**
 * Property names are used directly as JSON keys, in camelCase unlike ModelEntry, so renaming any
 * property changes what decodes.
 */
@Serializable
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
