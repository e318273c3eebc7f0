/*
 * Carries a UShort as the Short with the same 16 bits, two bytes inside a RustBuffer.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterUShort: FfiConverter<UShort, Short> {
    /**
     * Reinterprets the signed bits, as FfiConverterUByte does: -1 lifts to 65535.
     */
    override fun lift(value: Short): UShort {
        return value.toUShort()
    }

    override fun read(buf: ByteBuffer): UShort {
        return lift(buf.getShort())
    }

    override fun lower(value: UShort): Short {
        // toShort keeps the low 16 bits, so 40000 goes out as -25536 and lift restores 40000.
        return value.toShort()
    }

    override fun allocationSize(value: UShort) = 2UL

    override fun write(value: UShort, buf: ByteBuffer) {
        buf.putShort(value.toShort())
    }
}
