/*
 * Wraps a single error message; its wire format comes from ErrorEnvelopeSerializer.
 */
package app.bind

import kotlinx.serialization.Serializable

@Serializable(with = ErrorEnvelopeSerializer::class)
data class ErrorEnvelope(val error: String)
