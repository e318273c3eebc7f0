package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

/**
 * Carries a ULong as the Long with the same 64 bits, eight bytes inside a RustBuffer;
 * ULong.MAX_VALUE goes out as -1 and lift turns it back into ULong.MAX_VALUE.
 */
public object FfiConverterULong: FfiConverter<ULong, Long> {
    override fun lift(value: Long): ULong {
        return value.toULong()
    }

    override fun read(buf: ByteBuffer): ULong {
        return lift(buf.getLong())
    }

    override fun lower(value: ULong): Long {
        return value.toLong()
    }

    override fun allocationSize(value: ULong) = 8UL

    override fun write(value: ULong, buf: ByteBuffer) {
        buf.putLong(value.toLong())
    }
}
