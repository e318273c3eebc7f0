/*
 * Serializes RegionSummary into a ByteBuffer one field at a time and rebuilds it in the same
 * sequence. Each field goes through its own converter, including the enum status and the nested
 * bounds. read, allocationSize and write all list the nine fields in one fixed order. The record
 * carries no tags or lengths of its own, so decoding depends on that order alone.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeRegionSummary : FfiConverterRustBuffer<RegionSummary> {
    override fun read(buf: ByteBuffer): RegionSummary {
        // Arguments are evaluated top to bottom, and each one consumes bytes from buf, so this
        // order is the wire layout.
        return RegionSummary(
            regionId = FfiConverterString.read(buf),
            displayName = FfiConverterString.read(buf),
            clientProfileId = FfiConverterString.read(buf),
            bounds = FfiConverterTypeGeoBounds.read(buf),
            status = FfiConverterTypeRegionStatus.read(buf),
            bytesReady = FfiConverterULong.read(buf),
            bytesTotal = FfiConverterULong.read(buf),
            progress = FfiConverterDouble.read(buf),
            updatedAt = FfiConverterString.read(buf),
        )
    }

    /**
     * The total is the sum of each field's size. Each term must use the same converter that write
     * uses for that field, or the size will not match the bytes written.
     */
    override fun allocationSize(value: RegionSummary): ULong = (
            FfiConverterString.allocationSize(value.regionId) +
                    FfiConverterString.allocationSize(value.displayName) +
                    FfiConverterString.allocationSize(value.clientProfileId) +
                    FfiConverterTypeGeoBounds.allocationSize(value.bounds) +
                    FfiConverterTypeRegionStatus.allocationSize(value.status) +
                    FfiConverterULong.allocationSize(value.bytesReady) +
                    FfiConverterULong.allocationSize(value.bytesTotal) +
                    FfiConverterDouble.allocationSize(value.progress) +
                    FfiConverterString.allocationSize(value.updatedAt)
            )

    override fun write(value: RegionSummary, buf: ByteBuffer) {
        FfiConverterString.write(value.regionId, buf)
        FfiConverterString.write(value.displayName, buf)
        FfiConverterString.write(value.clientProfileId, buf)
        FfiConverterTypeGeoBounds.write(value.bounds, buf)
        FfiConverterTypeRegionStatus.write(value.status, buf)
        FfiConverterULong.write(value.bytesReady, buf)
        FfiConverterULong.write(value.bytesTotal, buf)
        FfiConverterDouble.write(value.progress, buf)
        FfiConverterString.write(value.updatedAt, buf)
    }
}
