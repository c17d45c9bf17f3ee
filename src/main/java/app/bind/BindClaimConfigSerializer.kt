package app.bind

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializer

// The serialization plugin generates the body: all five snake_case fields of BindClaimConfig are required strings.
@OptIn(ExperimentalSerializationApi::class)
@Serializer(forClass = BindClaimConfig::class)
object BindClaimConfigSerializer : KSerializer<BindClaimConfig>
