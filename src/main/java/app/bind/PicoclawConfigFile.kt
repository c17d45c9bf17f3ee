/*
 * Top-level serializable shape of the config document, nesting one section object per JSON key
 * plus a list of model entries.
 */
package app.bind

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Heartbeat and devices take default-constructed values when their keys are absent; the other six
 * sections are required.
 */
@Serializable
@SerialName("com.telravan.chat.prototype.PicoclawConfigFile")
data class PicoclawConfigFile(
  @SerialName("agents") val agents: AgentsConfig,
  @SerialName("model_list") val modelList: List<ModelEntry>,
  @SerialName("runtime") val runtime: RuntimeConfig,
  @SerialName("channels") val channels: ChannelsConfig,
  @SerialName("gateway") val gateway: GatewayConfig,
  @SerialName("heartbeat") val heartbeat: HeartbeatConfig = HeartbeatConfig(),
  @SerialName("devices") val devices: DevicesConfig = DevicesConfig(),
  @SerialName("tools") val tools: ToolsConfig,
)
