/*
 * Carries an Int across the boundary unchanged; inside a RustBuffer it takes four bytes through
 * getInt and putInt, so allocationSize is 4 whatever the value.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterInt: FfiConverter<Int, Int> {
    override fun lift(value: Int): Int {
        return value
    }

    override fun read(buf: ByteBuffer): Int {
        return lift(buf.getInt())
    }

    override fun lower(value: Int): Int {
        return value
    }

    override fun allocationSize(value: Int) = 4UL

    override fun write(value: Int, buf: ByteBuffer) {
        buf.putInt(value)
    }
}
