/*
 * Hand-written kotlinx.serialization serializer for BindPayload that maps the compact JSON keys v,
 * lb, lk, lm, qa and qs to the version and five credential fields. The file-level Suppress lets it
 * use library internals such as GeneratedSerializer, PluginGeneratedSerialDescriptor and
 * throwMissingFieldException. Decoding records each key it sees in a bitmask and rejects input
 * lacking any of the five string keys, while version falls back to 1. Encoding leaves version out
 * when it is 1 unless the encoder asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.bind

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object BindPayloadSerializer : GeneratedSerializer<BindPayload> {
    /**
     * These indices 0 to 5 are the ones deserialize and serialize pass along; the boolean marks an
     * element optional, which is true only for v.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.telravan.chat.prototype.BindPayload", this, 6).apply {
            addElement("v", true)
            addElement("lb", false)
            addElement("lk", false)
            addElement("lm", false)
            addElement("qa", false)
            addElement("qs", false)
        }

    /**
     * In descriptor index order: an Int for v, then Strings for the five credential keys.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            IntSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
        )

    override fun deserialize(decoder: Decoder): BindPayload =
        decoder.decodeStructure(descriptor) {
            // Seeded with 1 so input without a v key still gets a version.
            var version = 1
            var llmBaseUrl: String? = null
            var llmApiKey: String? = null
            var llmModel: String? = null
            var qqAppId: String? = null
            var qqAppSecret: String? = null
            // One bit per descriptor index: v=1, lb=2, lk=4, lm=8, qa=0x10, qs=0x20.
            var seen = 0
            // When the format promises every element in declaration order, all six are read
            // directly and all six bits, 63, are marked.
            if (decodeSequentially()) {
                version = decodeIntElement(descriptor, 0)
                llmBaseUrl = decodeStringElement(descriptor, 1)
                llmApiKey = decodeStringElement(descriptor, 2)
                llmModel = decodeStringElement(descriptor, 3)
                qqAppId = decodeStringElement(descriptor, 4)
                qqAppSecret = decodeStringElement(descriptor, 5)
                seen = 63
            } else {
                // Otherwise keys may arrive in any order; a repeated key overwrites the earlier
                // value, and an index outside 0 to 5 throws UnknownFieldException.
                while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break
                        0 -> {
                            version = decodeIntElement(descriptor, 0)
                            seen = seen or 1
                        }
                        1 -> {
                            llmBaseUrl = decodeStringElement(descriptor, 1)
                            seen = seen or 2
                        }
                        2 -> {
                            llmApiKey = decodeStringElement(descriptor, 2)
                            seen = seen or 4
                        }
                        3 -> {
                            llmModel = decodeStringElement(descriptor, 3)
                            seen = seen or 8
                        }
                        4 -> {
                            qqAppId = decodeStringElement(descriptor, 4)
                            seen = seen or 0x10
                        }
                        5 -> {
                            qqAppSecret = decodeStringElement(descriptor, 5)
                            seen = seen or 0x20
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
            // Every element except the version is required.
            if (62 != (seen and 62)) {
                // Mask 62 covers every bit but v's. Example: v, lb, lk, lm and qa without qs give
                // seen = 31, and 31 and 62 = 30, so a missing-field exception is thrown.
                throwMissingFieldException(seen, 62, descriptor)
            }
            // The !! assertions cannot throw here, because each string's bit is set only in the
            // branch that assigns it.
            BindPayload(
                version = version,
                llmBaseUrl = llmBaseUrl!!,
                llmApiKey = llmApiKey!!,
                llmModel = llmModel!!,
                qqAppId = qqAppId!!,
                qqAppSecret = qqAppSecret!!,
            )
        }

    override fun serialize(
        encoder: Encoder,
        value: BindPayload,
    ) {
        encoder.encodeStructure(descriptor) {
            // The version is written only when the encoder encodes defaults or the value differs
            // from its default of 1.
            if (shouldEncodeElementDefault(descriptor, 0) || value.version != 1) {
                encodeIntElement(descriptor, 0, value.version)
            }
            // The five credentials are always written, matching their required status on decode.
            encodeStringElement(descriptor, 1, value.llmBaseUrl)
            encodeStringElement(descriptor, 2, value.llmApiKey)
            encodeStringElement(descriptor, 3, value.llmModel)
            encodeStringElement(descriptor, 4, value.qqAppId)
            encodeStringElement(descriptor, 5, value.qqAppSecret)
        }
    }
}
