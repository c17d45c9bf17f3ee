/*
 * Converts AgentDefaultsConfig to and from any kotlinx.serialization format as nine required
 * elements with snake_case names. The descriptor fixes each element's index, childSerializers
 * lists their types in that same order, and deserialize and serialize address elements by those
 * indices, so all four must stay aligned. Decoding gathers values into locals and records each one
 * in a bitmask. It builds the config only after all nine bits are set. Encoding always writes all
 * nine elements in index order.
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
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

// AgentDefaultsConfig 的序列化器
@OptIn(InternalSerializationApi::class)
object AgentDefaultsConfigSerializer : GeneratedSerializer<AgentDefaultsConfig> {
    /**
     * The count 9 must equal the number of addElement calls. The false flag marks each element as
     * not optional, so no element may be left out of the input.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.telravan.chat.prototype.AgentDefaultsConfig", this, 9).apply {
        addElement("workspace", false)
        addElement("restrict_to_workspace", false)
        addElement("provider", false)
        addElement("model_name", false)
        addElement("max_tokens", false)
        addElement("temperature", false)
        addElement("max_tool_iterations", false)
        addElement("summarize_message_threshold", false)
        addElement("summarize_token_percent", false)
    }

    /**
     * Entry i is the serializer for descriptor element i. For example, entry 5 is DoubleSerializer
     * for temperature, so reordering one list without the other mismatches types.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer, BooleanSerializer, StringSerializer, StringSerializer, IntSerializer, DoubleSerializer, IntSerializer, IntSerializer, IntSerializer)

    override fun deserialize(decoder: Decoder): AgentDefaultsConfig {
        val dec: CompositeDecoder = decoder.beginStructure(descriptor)
        // Placeholders only: the seen check below rejects input that leaves any of them unset.
        var workspace = ""
        var restrict = false
        var provider = ""
        var modelName = ""
        var maxTokens = 0
        var temperature = 0.0
        var maxIter = 0
        var summaryMsgThreshold = 0
        var summaryTokenPercent = 0
        // 已读取字段的位掩码
        var seen = 0
        // When the format promises every element in index order, the nine values are read one
        // after another without asking for indices.
        if (dec.decodeSequentially()) {
            workspace = dec.decodeStringElement(descriptor, 0)
            restrict = dec.decodeBooleanElement(descriptor, 1)
            provider = dec.decodeStringElement(descriptor, 2)
            modelName = dec.decodeStringElement(descriptor, 3)
            maxTokens = dec.decodeIntElement(descriptor, 4)
            temperature = dec.decodeDoubleElement(descriptor, 5)
            maxIter = dec.decodeIntElement(descriptor, 6)
            summaryMsgThreshold = dec.decodeIntElement(descriptor, 7)
            summaryTokenPercent = dec.decodeIntElement(descriptor, 8)
            // 511 is 0x1FF, the nine low bits, so this path always passes the required-field
            // check.
            seen = 511
        } else {
            var done = false
            while (!done) {
                // Otherwise the format reports which element comes next, in any order. Each branch
                // stores the value and sets bit 1 shl index, so index 5 sets 0x20. A repeated
                // element overwrites the earlier value.
                when (val i = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        workspace = dec.decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        restrict = dec.decodeBooleanElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        provider = dec.decodeStringElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        modelName = dec.decodeStringElement(descriptor, 3)
                        seen = seen or 8
                    }
                    4 -> {
                        maxTokens = dec.decodeIntElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        temperature = dec.decodeDoubleElement(descriptor, 5)
                        seen = seen or 0x20
                    }
                    6 -> {
                        maxIter = dec.decodeIntElement(descriptor, 6)
                        seen = seen or 0x40
                    }
                    7 -> {
                        summaryMsgThreshold = dec.decodeIntElement(descriptor, 7)
                        seen = seen or 0x80
                    }
                    8 -> {
                        summaryTokenPercent = dec.decodeIntElement(descriptor, 8)
                        seen = seen or 0x100
                    }
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        // endStructure runs before the missing-field check, so a missing field is reported only
        // after the whole structure has been consumed.
        dec.endStructure(descriptor)
        // Every element is required.
        if ((seen and 511) != 511) {
            // For example, input without temperature leaves seen at 511 minus 0x20, which is 479.
            // The helper compares that with the 511 mask and names the missing elements from the
            // descriptor.
            throwMissingFieldException(seen, 511, descriptor)
        }
        // Arguments are positional, so their order must follow the constructor's parameter order.
        return AgentDefaultsConfig(
            workspace,
            restrict,
            provider,
            modelName,
            maxTokens,
            temperature,
            maxIter,
            summaryMsgThreshold,
            summaryTokenPercent
        )
    }

    /**
     * Every element is written unconditionally in index order, so the output always carries all
     * nine names and passes the required check when read back.
     */
    override fun serialize(encoder: Encoder, value: AgentDefaultsConfig) {
        val enc: CompositeEncoder = encoder.beginStructure(descriptor)
        enc.encodeStringElement(descriptor, 0, value.workspace)
        enc.encodeBooleanElement(descriptor, 1, value.restrictToWorkspace)
        enc.encodeStringElement(descriptor, 2, value.provider)
        enc.encodeStringElement(descriptor, 3, value.modelName)
        enc.encodeIntElement(descriptor, 4, value.maxTokens)
        enc.encodeDoubleElement(descriptor, 5, value.temperature)
        enc.encodeIntElement(descriptor, 6, value.maxToolIterations)
        enc.encodeIntElement(descriptor, 7, value.summarizeMessageThreshold)
        enc.encodeIntElement(descriptor, 8, value.summarizeTokenPercent)
        enc.endStructure(descriptor)
    }
}
