/*
 * Serializer for BindClaimResponse that maps its four properties to the keys bind_token, status,
 * claimed_at and config. The descriptor fixes element indices 0 to 3, and childSerializers,
 * deserialize and serialize all address elements by those indices, so their order must stay
 * aligned. Decoding records each element it sees in a bitmask and rejects input that lacks a
 * required key. The file-level suppression lets it call the library's internal helpers.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.bind

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object BindClaimResponseSerializer : GeneratedSerializer<BindClaimResponse> {
    /**
     * The order of addElement calls sets the indices used below. The second argument marks an
     * element as optional, and only claimed_at has it.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "com.telravan.chat.prototype.BindClaimResponse",
            this,
            4,
        ).apply {
            addElement("bind_token", false)
            addElement("status", false)
            addElement("claimed_at", true)
            addElement("config", false)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        String.serializer().nullable,
        BindClaimConfigSerializer,
    )

    override fun deserialize(decoder: Decoder): BindClaimResponse {
        val composite = decoder.beginStructure(descriptor)
        // Each slot stays null until its element is decoded. Flags gets bit 1 shl index per
        // element seen, so 0x1 is bind_token and 0x8 is config.
        var bindToken: String? = null
        var status: String? = null
        var claimedAt: String? = null
        var config: BindClaimConfig? = null
        var flags = 0
        // A format that decodes sequentially delivers every element in declared order, so all four
        // are read directly and every bit is set. Other formats, JSON among them, use the index
        // loop.
        if (composite.decodeSequentially()) {
            bindToken = composite.decodeStringElement(descriptor, 0)
            status = composite.decodeStringElement(descriptor, 1)
            claimedAt = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer(), null)
            config = composite.decodeSerializableElement(descriptor, 3, BindClaimConfigSerializer, null)
            flags = 0xF
        } else {
            loop@ while (true) {
                // Keys can come in any order. A repeated key is decoded again, so for the string
                // fields the last occurrence wins.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        bindToken = composite.decodeStringElement(descriptor, 0)
                        flags = flags or 0x1
                    }
                    1 -> {
                        status = composite.decodeStringElement(descriptor, 1)
                        flags = flags or 0x2
                    }
                    2 -> {
                        claimedAt = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer(), claimedAt)
                        flags = flags or 0x4
                    }
                    3 -> {
                        config = composite.decodeSerializableElement(descriptor, 3, BindClaimConfigSerializer, config)
                        flags = flags or 0x8
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)
        // bind_token, status and config are required; claimed_at is optional.
        if ((flags and 0xB) != 0xB) {
            // 0xB covers bits 0, 1 and 3. For example, input with only bind_token and status gives
            // flags 0x3, which fails this check.
            throwMissingFieldException(flags, 0xB, descriptor)
        }
        // The non-null assertions rest on the mask check above. claimedAt can still be null here.
        return BindClaimResponse(
            bindToken = bindToken!!,
            status = status!!,
            claimedAt = claimedAt,
            config = config!!,
        )
    }

    override fun serialize(encoder: Encoder, value: BindClaimResponse) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.bindToken)
        composite.encodeStringElement(descriptor, 1, value.status)
        // A null claimedAt is skipped unless the format asks for defaults. With ConfigHelper.json,
        // whose encodeDefaults is true, it is written as an explicit null.
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.claimedAt != null) {
            composite.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.claimedAt)
        }
        composite.encodeSerializableElement(descriptor, 3, BindClaimConfigSerializer, value.config)
        composite.endStructure(descriptor)
    }
}
