/*
 * Serializes DevicesConfig as a structure with two required booleans, "enabled" at index 0 and
 * "monitor_usb" at index 1. The descriptor, childSerializers, deserialize and serialize all rely
 * on that same index order, so a change in one must be made in all four. Decoding reads both
 * elements in one pass when the format allows, or otherwise loops over element indices and records
 * each one in a mask. If either element is missing, decoding throws. Encoding always writes both
 * elements.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.bind

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object DevicesConfigSerializer : GeneratedSerializer<DevicesConfig> {
    /**
     * Both elements are added with optional = false, so the missing-field check treats each one as
     * required.
     */
    override val descriptor: SerialDescriptor = run {
        val serialDescriptor = PluginGeneratedSerialDescriptor("com.telravan.chat.prototype.DevicesConfig", this, 2)
        serialDescriptor.addElement("enabled", false)
        serialDescriptor.addElement("monitor_usb", false)
        serialDescriptor
    }
    
    /**
     * Array positions match the descriptor indices: 0 is enabled and 1 is monitorUsb.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(Boolean.serializer(), Boolean.serializer())
    }
    
    override fun deserialize(decoder: Decoder): DevicesConfig {
        val desc = this.descriptor
        val decodeStruct = decoder.beginStructure(desc)
        var enabled = false
        // Bit mask of the fields that were read
        var seen = 0
        var monitorUsb = false
        // In sequential mode the format promises every element in index order, so both are read
        // directly and the mask is set to 3 without checking.
        if (decodeStruct.decodeSequentially()) {
            enabled = decodeStruct.decodeBooleanElement(desc, 0)
            monitorUsb = decodeStruct.decodeBooleanElement(desc, 1)
            seen = 3
        } else {
            var loop = true
            while (loop) {
                // Returns the next present index or DECODE_DONE. A repeated key just overwrites
                // the value and sets the same bit again.
                val decodeIndex = decodeStruct.decodeElementIndex(desc)
                when (decodeIndex) {
                    0 -> {
                        enabled = decodeStruct.decodeBooleanElement(desc, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        monitorUsb = decodeStruct.decodeBooleanElement(desc, 1)
                        seen = seen or 2
                    }
                    CompositeDecoder.DECODE_DONE -> {
                        loop = false
                    }
                    else -> {
                        // Any index other than 0 or 1 is rejected rather than skipped.
                        throw UnknownFieldException(decodeIndex)
                    }
                }
            }
        }
        decodeStruct.endStructure(desc)
        // Both fields are required.
        if ((seen and 3) != 3) {
            // With input holding only "enabled", seen is 1; since 1 and 3 gives 1, the call
            // reports monitor_usb as missing.
            throwMissingFieldException(seen, 3, desc)
        }
        return DevicesConfig(enabled, monitorUsb)
    }
    
    override fun serialize(encoder: Encoder, value: DevicesConfig) {
        val desc = this.descriptor
        val encodeStruct = encoder.beginStructure(desc)
        // Elements are written in index order, matching what the sequential decoding path expects.
        encodeStruct.encodeBooleanElement(desc, 0, value.enabled)
        encodeStruct.encodeBooleanElement(desc, 1, value.monitorUsb)
        encodeStruct.endStructure(desc)
    }
}
