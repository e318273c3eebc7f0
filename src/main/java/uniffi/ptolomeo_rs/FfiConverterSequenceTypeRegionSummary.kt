/*
 * Writes a list of RegionSummary as a four-byte Int count, then each element through
 * FfiConverterTypeRegionSummary in list order; read returns them in the order written.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeRegionSummary: FfiConverterRustBuffer<List<RegionSummary>> {
    override fun read(buf: ByteBuffer): List<RegionSummary> {
        // A 4-byte Int count, then that many elements in order.
        val len = buf.getInt()
        return List<RegionSummary>(len) {
            FfiConverterTypeRegionSummary.read(buf)
        }
    }

    override fun allocationSize(value: List<RegionSummary>): ULong {
        val sizeForLength = 4UL
        // Four count bytes plus every element's own size; this sum must cover what write produces.
        val sizeForItems = value.map { FfiConverterTypeRegionSummary.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<RegionSummary>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeRegionSummary.write(it, buf)
        }
    }
}
