/*
 * Serializable root of channel settings, holding only the qq channel's configuration.
 */
package app.bind

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.telravan.chat.prototype.ChannelsConfig")
data class ChannelsConfig(
    val qq: QQChannelConfig,
)
