/*
 * Decodes and encodes HeartbeatConfig as a two-element structure: a boolean enabled at index 0 and
 * an int interval at index 1. The descriptor, childSerializers, deserialize and serialize must all
 * keep that same index order. Decoding takes either the sequential path or an indexed loop, and a
 * bitmask then checks that both fields were present.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.bind

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object HeartbeatConfigSerializer: GeneratedSerializer<HeartbeatConfig> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.telravan.chat.prototype.HeartbeatConfig", this, 2).also {
            it.addElement("enabled", isOptional = false)
            it.addElement("interval", isOptional = false)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(BooleanSerializer, IntSerializer)

    override fun deserialize(decoder: Decoder): HeartbeatConfig {
        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        var enabled = false
        var interval = 0
        // Bit 1 marks enabled and bit 2 marks interval. For example, input with only enabled
        // leaves seen at 1; since 1 and 3 is 1, not 3, decoding fails below.
        var seen = 0
        if (composite.decodeSequentially()) {
            enabled = composite.decodeBooleanElement(descriptor, 0)
            interval = composite.decodeIntElement(descriptor, 1)
            // Sequential decoding reads every element, so both bits are set at once.
            seen = 3
        } else {
            var running = true
            while (running) {
                // Indices may arrive in any order, and a repeated index overwrites the earlier
                // value; an index of 2 or higher is rejected as unknown.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    0 -> {
                        enabled = composite.decodeBooleanElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        interval = composite.decodeIntElement(descriptor, 1)
                        seen = seen or 2
                    }
                    CompositeDecoder.DECODE_DONE -> running = false
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // The missing-field check runs only after endStructure has consumed the rest of the
        // structure.
        composite.endStructure(descriptor)
        // Both fields are required.
        if ((seen and 3) != 3) {
            throwMissingFieldException(seen, 3, descriptor)
        }
        return HeartbeatConfig(enabled = enabled, interval = interval)
    }

    /**
     * Writes both elements unconditionally, matching the decoder's rule that each must be present.
     */
    override fun serialize(encoder: Encoder, value: HeartbeatConfig) {
        val composite: CompositeEncoder = encoder.beginStructure(descriptor)
        composite.encodeBooleanElement(descriptor, 0, value.enabled)
        composite.encodeIntElement(descriptor, 1, value.interval)
        composite.endStructure(descriptor)
    }
}
