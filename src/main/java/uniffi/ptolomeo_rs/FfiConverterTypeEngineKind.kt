/*
 * Encodes an EngineKind as a 4-byte int holding its ordinal plus one, and read subtracts one to
 * index values().
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeEngineKind: FfiConverterRustBuffer<EngineKind> {
    override fun read(buf: ByteBuffer) = try {
        EngineKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: EngineKind) = 4UL

    override fun write(value: EngineKind, buf: ByteBuffer) {
        // Reordering the enum's constants changes these wire numbers.
        buf.putInt(value.ordinal + 1)
    }
}
