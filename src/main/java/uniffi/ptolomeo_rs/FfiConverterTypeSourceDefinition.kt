/*
 * Converts SourceDefinition to and from a ByteBuffer by chaining field converters in one fixed
 * order, which read, allocationSize and write share. attribution and ext are nullable strings
 * handled by the optional-string converter. kind and authPolicy defer to their own type
 * converters.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeSourceDefinition : FfiConverterRustBuffer<SourceDefinition> {
    override fun read(buf: ByteBuffer): SourceDefinition {
        return SourceDefinition(
            sourceId = FfiConverterString.read(buf),
            kind = FfiConverterTypeSourceKind.read(buf),
            upstreamUrlTemplate = FfiConverterString.read(buf),
            attribution = FfiConverterOptionalString.read(buf),
            ext = FfiConverterOptionalString.read(buf),
            cacheable = FfiConverterBoolean.read(buf),
            authPolicy = FfiConverterTypeAuthPolicy.read(buf),
        )
    }

    /**
     * Sums the field sizes; each term pairs with the converter that write uses for the same field.
     */
    override fun allocationSize(value: SourceDefinition): ULong = (
            FfiConverterString.allocationSize(value.sourceId) +
                    FfiConverterTypeSourceKind.allocationSize(value.kind) +
                    FfiConverterString.allocationSize(value.upstreamUrlTemplate) +
                    FfiConverterOptionalString.allocationSize(value.attribution) +
                    FfiConverterOptionalString.allocationSize(value.ext) +
                    FfiConverterBoolean.allocationSize(value.cacheable) +
                    FfiConverterTypeAuthPolicy.allocationSize(value.authPolicy)
            )

    override fun write(value: SourceDefinition, buf: ByteBuffer) {
        FfiConverterString.write(value.sourceId, buf)
        FfiConverterTypeSourceKind.write(value.kind, buf)
        FfiConverterString.write(value.upstreamUrlTemplate, buf)
        FfiConverterOptionalString.write(value.attribution, buf)
        FfiConverterOptionalString.write(value.ext, buf)
        FfiConverterBoolean.write(value.cacheable, buf)
        FfiConverterTypeAuthPolicy.write(value.authPolicy, buf)
    }
}
