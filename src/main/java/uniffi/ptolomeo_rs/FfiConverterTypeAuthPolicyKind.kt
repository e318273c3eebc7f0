/*
 * Encodes an AuthPolicyKind as a 4-byte int equal to its ordinal plus one, so the first constant
 * is 1.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeAuthPolicyKind: FfiConverterRustBuffer<AuthPolicyKind> {
    override fun read(buf: ByteBuffer) = try {
        // A value of 0, or one above the constant count, fails the index and is rethrown.
        AuthPolicyKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: AuthPolicyKind) = 4UL

    override fun write(value: AuthPolicyKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
