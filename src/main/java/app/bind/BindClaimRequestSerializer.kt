package app.bind

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializer

// The serialization plugin generates the body: both fields ("bind_token", "device_id") are required strings.
@OptIn(ExperimentalSerializationApi::class)
@Serializer(forClass = BindClaimRequest::class)
object BindClaimRequestSerializer : KSerializer<BindClaimRequest>
