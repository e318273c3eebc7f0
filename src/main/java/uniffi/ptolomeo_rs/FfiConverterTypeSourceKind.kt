/*
 * Maps SourceKind to and from a four-byte integer that holds its ordinal plus one.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeSourceKind : FfiConverterRustBuffer<SourceKind> {
    override fun read(buf: ByteBuffer): SourceKind {
        return try {
            SourceKind.values()[buf.getInt() - 1]
        } catch (e: IndexOutOfBoundsException) {
            throw RuntimeException("invalid enum value, something is very wrong!!", e)
        }
    }

    override fun allocationSize(value: SourceKind) = 4UL

    override fun write(value: SourceKind, buf: ByteBuffer) {
        // Reordering the SourceKind constants changes the integer each one is written as.
        buf.putInt(value.ordinal + 1)
    }
}
