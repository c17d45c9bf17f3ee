/*
 * Holds the agent defaults as one serializable object under the key defaults.
 */
package app.bind

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.telravan.chat.prototype.AgentsConfig")
data class AgentsConfig(
    val defaults: AgentDefaultsConfig,
)
