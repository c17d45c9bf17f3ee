/*
 * Channel settings are read and written under snake_case keys. Every field is required when
 * decoding.
 */
package app.bind

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.telravan.chat.prototype.QQChannelConfig")
data class QQChannelConfig(
    @SerialName("enabled") val enabled: Boolean,
    @SerialName("app_id") val appId: String,
    @SerialName("app_secret") val appSecret: String,
    @SerialName("allow_from") val allowFrom: List<String>,
    @SerialName("send_markdown") val sendMarkdown: Boolean,
) {
    /**
     * This shorthand sets enabled to true and sendMarkdown to false.
     */
    constructor(appId: String, appSecret: String, allowFrom: List<String>) :
        this(true, appId, appSecret, allowFrom, false)
}
