/*
 * Maps JobType to a 4-byte integer equal to its ordinal plus one; read subtracts one, so a zero or
 * out-of-range value fails as an invalid enum.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeJobType: FfiConverterRustBuffer<JobType> {
    override fun read(buf: ByteBuffer) = try {
        JobType.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: JobType) = 4UL

    override fun write(value: JobType, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
