/*
 * Converts MediaCleanupConfig to and from kotlinx.serialization formats as three required
 * elements: enabled, max_age and interval. Element indices in the descriptor, the serializer list
 * and both methods must stay aligned. Decoding tracks each element in a three-bit mask and builds
 * the config only when all three bits are set. Encoding always writes all three in order.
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

// MediaCleanupConfig 的序列化器
@OptIn(InternalSerializationApi::class)
object MediaCleanupConfigSerializer : GeneratedSerializer<MediaCleanupConfig> {
    /**
     * The count 3 must equal the number of addElement calls, and false marks each element as
     * required.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.telravan.chat.prototype.MediaCleanupConfig", this, 3).apply {
        addElement("enabled", false)
        addElement("max_age", false)
        addElement("interval", false)
    }

    /**
     * Index-aligned with the descriptor: Boolean for enabled, and Int for max_age and interval.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(BooleanSerializer, IntSerializer, IntSerializer)

    override fun deserialize(decoder: Decoder): MediaCleanupConfig {
        val dec: CompositeDecoder = decoder.beginStructure(descriptor)
        // These starting values only fill the locals until decoding, and the mask check keeps them
        // out of the result.
        var enabled = false
        var maxAge = 0
        var interval = 0
        // 已读取字段的位掩码
        var seen = 0
        // Sequential formats deliver all three elements in order, so the mask is set to 7 (bits 1,
        // 2 and 4) at once.
        if (dec.decodeSequentially()) {
            enabled = dec.decodeBooleanElement(descriptor, 0)
            maxAge = dec.decodeIntElement(descriptor, 1)
            interval = dec.decodeIntElement(descriptor, 2)
            seen = 7
        } else {
            var done = false
            while (!done) {
                // Elements may come in any order. An absent one leaves its bit clear and fails the
                // check below. Unknown indices throw.
                when (val i = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        enabled = dec.decodeBooleanElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        maxAge = dec.decodeIntElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        interval = dec.decodeIntElement(descriptor, 2)
                        seen = seen or 4
                    }
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        dec.endStructure(descriptor)
        // All three elements are required.
        if ((seen and 7) != 7) {
            // For example, input with enabled and interval but no max_age gives seen 5. Since 5
            // and 7 is 5, not 7, the helper throws and names max_age.
            throwMissingFieldException(seen, 7, descriptor)
        }
        // Positional arguments follow element order 0, 1, 2.
        return MediaCleanupConfig(enabled, maxAge, interval)
    }

    /**
     * All three elements are always written, so any output passes the required check when read
     * back.
     */
    override fun serialize(encoder: Encoder, value: MediaCleanupConfig) {
        val enc: CompositeEncoder = encoder.beginStructure(descriptor)
        enc.encodeBooleanElement(descriptor, 0, value.enabled)
        enc.encodeIntElement(descriptor, 1, value.maxAge)
        enc.encodeIntElement(descriptor, 2, value.interval)
        enc.endStructure(descriptor)
    }
}
