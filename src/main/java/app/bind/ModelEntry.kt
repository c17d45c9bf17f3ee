/*
 * Describes one model endpoint; model_name, api_key and api_base are renamed to snake_case keys,
 * while model keeps its name.
 */
package app.bind

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.telravan.chat.prototype.ModelEntry")
data class ModelEntry(
    @SerialName("model_name") val modelName: String,
    val model: String,
    @SerialName("api_key") val apiKey: String,
    @SerialName("api_base") val apiBase: String,
)
