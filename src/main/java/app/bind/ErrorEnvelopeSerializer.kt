/*
 * Serializes ErrorEnvelope as a structure with one required string element, "error", at index 0.
 * Decoding reads that element either directly, when the format decodes sequentially, or through an
 * index loop that rejects any other index. A one-bit mask records whether the element appeared,
 * and decoding throws before the envelope is built if it did not. Encoding always writes the
 * single string.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.bind

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object ErrorEnvelopeSerializer : GeneratedSerializer<ErrorEnvelope> {
    override val descriptor: SerialDescriptor = run {
        val serialDescriptor = PluginGeneratedSerialDescriptor("com.telravan.chat.prototype.ErrorEnvelope", this, 1)
        serialDescriptor.addElement("error", false)
        serialDescriptor
    }
    
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer())
    }
    
    override fun deserialize(decoder: Decoder): ErrorEnvelope {
        val desc = this.descriptor
        val decodeStruct = decoder.beginStructure(desc)
        var seen = 0
        // Stays null, with mask 0, when the input has no "error" field; the check below then throws.
        var errorValue: String? = null
        var loop = true
        // The sequential path assumes the element is present, so the mask is set without any
        // check.
        if (decodeStruct.decodeSequentially()) {
            seen = 1
            errorValue = decodeStruct.decodeStringElement(desc, 0)
        } else {
            while (loop) {
                val decodeIndex = decodeStruct.decodeElementIndex(desc)
                when (decodeIndex) {
                    0 -> {
                        // If "error" appears more than once, the last value wins.
                        errorValue = decodeStruct.decodeStringElement(desc, 0)
                        seen = 1
                    }
                    CompositeDecoder.DECODE_DONE -> {
                        loop = false
                    }
                    else -> {
                        throw UnknownFieldException(decodeIndex)
                    }
                }
            }
        }
        decodeStruct.endStructure(desc)
        // For input "{}" no index is ever returned, so seen stays 0 and the call reports "error"
        // as missing.
        if (seen != 1) {
            throwMissingFieldException(seen, 1, desc)
        }
        // The !! cannot fail here, because seen is 1 only after errorValue has been assigned from
        // a non-null string element.
        return ErrorEnvelope(errorValue!!)
    }
    
    override fun serialize(encoder: Encoder, value: ErrorEnvelope) {
        val desc = this.descriptor
        val encodeStruct = encoder.beginStructure(desc)
        encodeStruct.encodeStringElement(desc, 0, value.error)
        encodeStruct.endStructure(desc)
    }
}
