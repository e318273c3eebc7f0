/*
 * Converts an AuthPolicy to and from a buffer by passing its five fields to their own converters
 * in a fixed order: kind, tokenRef, queryParamName, staticParams, staticHeaders. The fields carry
 * no tags and are known only by position, so read, allocationSize and write must list them in the
 * same order; reordering any one of them breaks decoding.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeAuthPolicy: FfiConverterRustBuffer<AuthPolicy> {
    override fun read(buf: ByteBuffer): AuthPolicy {
        return AuthPolicy(
            kind = FfiConverterTypeAuthPolicyKind.read(buf),
            tokenRef = FfiConverterOptionalString.read(buf),
            queryParamName = FfiConverterOptionalString.read(buf),
            staticParams = FfiConverterSequenceTypeStringKeyValue.read(buf),
            staticHeaders = FfiConverterSequenceTypeStringKeyValue.read(buf),
        )
    }

    /**
     * The buffer size reserved before write is the plain sum of each field converter's estimate,
     * so it is only as tight as those estimates.
     */
    override fun allocationSize(value: AuthPolicy): ULong =
        FfiConverterTypeAuthPolicyKind.allocationSize(value.kind) +
        FfiConverterOptionalString.allocationSize(value.tokenRef) +
        FfiConverterOptionalString.allocationSize(value.queryParamName) +
        FfiConverterSequenceTypeStringKeyValue.allocationSize(value.staticParams) +
        FfiConverterSequenceTypeStringKeyValue.allocationSize(value.staticHeaders)

    override fun write(value: AuthPolicy, buf: ByteBuffer) {
        FfiConverterTypeAuthPolicyKind.write(value.kind, buf)
        FfiConverterOptionalString.write(value.tokenRef, buf)
        FfiConverterOptionalString.write(value.queryParamName, buf)
        FfiConverterSequenceTypeStringKeyValue.write(value.staticParams, buf)
        FfiConverterSequenceTypeStringKeyValue.write(value.staticHeaders, buf)
    }
}
