/*
 * Converts a ClientProfileDefinition to and from a buffer by handing its seven fields, one by one,
 * to their own converters in a fixed order: clientProfileId, engine, templateJson, sourceIds,
 * credentials, passthroughEnabled, prefetchStyleAssets. Position alone identifies each field, so
 * read, allocationSize and write must list them identically, and adding a field means changing all
 * three.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeClientProfileDefinition: FfiConverterRustBuffer<ClientProfileDefinition> {
    override fun read(buf: ByteBuffer): ClientProfileDefinition {
        return ClientProfileDefinition(
            clientProfileId = FfiConverterString.read(buf),
            engine = FfiConverterTypeEngineKind.read(buf),
            templateJson = FfiConverterString.read(buf),
            sourceIds = FfiConverterSequenceString.read(buf),
            credentials = FfiConverterSequenceTypeCredentialValue.read(buf),
            passthroughEnabled = FfiConverterBoolean.read(buf),
            prefetchStyleAssets = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * FfiConverterString sizes the string parts at 4 bytes plus 3 per char, so a 10-char
     * clientProfileId reserves 34 bytes even if it encodes shorter.
     */
    override fun allocationSize(value: ClientProfileDefinition): ULong =
        FfiConverterString.allocationSize(value.clientProfileId) +
        FfiConverterTypeEngineKind.allocationSize(value.engine) +
        FfiConverterString.allocationSize(value.templateJson) +
        FfiConverterSequenceString.allocationSize(value.sourceIds) +
        FfiConverterSequenceTypeCredentialValue.allocationSize(value.credentials) +
        FfiConverterBoolean.allocationSize(value.passthroughEnabled) +
        FfiConverterBoolean.allocationSize(value.prefetchStyleAssets)

    override fun write(value: ClientProfileDefinition, buf: ByteBuffer) {
        FfiConverterString.write(value.clientProfileId, buf)
        FfiConverterTypeEngineKind.write(value.engine, buf)
        FfiConverterString.write(value.templateJson, buf)
        FfiConverterSequenceString.write(value.sourceIds, buf)
        FfiConverterSequenceTypeCredentialValue.write(value.credentials, buf)
        FfiConverterBoolean.write(value.passthroughEnabled, buf)
        FfiConverterBoolean.write(value.prefetchStyleAssets, buf)
    }
}
