/*
 * Converts a CredentialValue as two length-prefixed UTF-8 strings, tokenRef then value, through
 * FfiConverterString.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeCredentialValue: FfiConverterRustBuffer<CredentialValue> {
    override fun read(buf: ByteBuffer): CredentialValue {
        return CredentialValue(
            tokenRef = FfiConverterString.read(buf),
            value = FfiConverterString.read(buf),
        )
    }

    /**
     * Each string reserves 4 bytes plus 3 per char, so "ab" and "xyz" take 10 + 13 = 23 bytes.
     */
    override fun allocationSize(value: CredentialValue): ULong =
        FfiConverterString.allocationSize(value.tokenRef) +
        FfiConverterString.allocationSize(value.value)

    override fun write(value: CredentialValue, buf: ByteBuffer) {
        FfiConverterString.write(value.tokenRef, buf)
        FfiConverterString.write(value.value, buf)
    }
}
