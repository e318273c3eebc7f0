/*
 * Converts CacheStats to and from a buffer as four ULong fields in a fixed order: ambientBytes,
 * totalBytes, offlineOwnedBytes, regionCount. The fields are untagged and known only by position,
 * so read and write must keep this order.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeCacheStats: FfiConverterRustBuffer<CacheStats> {
    override fun read(buf: ByteBuffer): CacheStats {
        return CacheStats(
            ambientBytes = FfiConverterULong.read(buf),
            totalBytes = FfiConverterULong.read(buf),
            offlineOwnedBytes = FfiConverterULong.read(buf),
            regionCount = FfiConverterULong.read(buf),
        )
    }

    /**
     * The size is the sum of the four sizes that FfiConverterULong reports.
     */
    override fun allocationSize(value: CacheStats): ULong =
        FfiConverterULong.allocationSize(value.ambientBytes) +
        FfiConverterULong.allocationSize(value.totalBytes) +
        FfiConverterULong.allocationSize(value.offlineOwnedBytes) +
        FfiConverterULong.allocationSize(value.regionCount)

    override fun write(value: CacheStats, buf: ByteBuffer) {
        FfiConverterULong.write(value.ambientBytes, buf)
        FfiConverterULong.write(value.totalBytes, buf)
        FfiConverterULong.write(value.offlineOwnedBytes, buf)
        FfiConverterULong.write(value.regionCount, buf)
    }
}
