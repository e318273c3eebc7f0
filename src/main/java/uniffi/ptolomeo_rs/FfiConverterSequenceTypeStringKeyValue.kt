/*
 * Converts a list of StringKeyValue to and from a buffer as a 4-byte count followed by each entry
 * in list order, with every entry handled by FfiConverterTypeStringKeyValue.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeStringKeyValue: FfiConverterRustBuffer<List<StringKeyValue>> {
    override fun read(buf: ByteBuffer): List<StringKeyValue> {
        val len = buf.getInt()
        return List<StringKeyValue>(len) {
            FfiConverterTypeStringKeyValue.read(buf)
        }
    }

    override fun allocationSize(value: List<StringKeyValue>): ULong {
        val sizeForLength = 4UL
        // An empty list sums to zero here, so it takes only the 4 count bytes.
        val sizeForItems = value.map { FfiConverterTypeStringKeyValue.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<StringKeyValue>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeStringKeyValue.write(it, buf)
        }
    }
}
