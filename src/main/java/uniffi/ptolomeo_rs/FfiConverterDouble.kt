/*
 * Carries a Double across the boundary as itself, since lift and lower pass it straight through;
 * inside a RustBuffer it takes eight bytes through getDouble and putDouble, in the buffer's byte
 * order.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterDouble: FfiConverter<Double, Double> {
    override fun lift(value: Double): Double {
        return value
    }

    override fun read(buf: ByteBuffer): Double {
        return lift(buf.getDouble())
    }

    override fun lower(value: Double): Double {
        return value
    }

    override fun allocationSize(value: Double) = 8UL

    override fun write(value: Double, buf: ByteBuffer) {
        buf.putDouble(value)
    }
}
