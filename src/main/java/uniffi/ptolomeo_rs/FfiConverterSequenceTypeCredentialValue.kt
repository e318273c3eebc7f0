/*
 * Writes a list of CredentialValue as a four-byte Int count, then each element through
 * FfiConverterTypeCredentialValue in list order; read rebuilds the list in that same order.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeCredentialValue: FfiConverterRustBuffer<List<CredentialValue>> {
    override fun read(buf: ByteBuffer): List<CredentialValue> {
        // A 4-byte Int count, then that many elements in order.
        val len = buf.getInt()
        return List<CredentialValue>(len) {
            FfiConverterTypeCredentialValue.read(buf)
        }
    }

    override fun allocationSize(value: List<CredentialValue>): ULong {
        val sizeForLength = 4UL
        // The sum of each element's size comes after the four count bytes, so an empty list totals
        // 4.
        val sizeForItems = value.map { FfiConverterTypeCredentialValue.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<CredentialValue>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeCredentialValue.write(it, buf)
        }
    }
}
