/*
 * Serializes RegionSpec as three strings (region id, display name, client profile id), then nested
 * bounds, minimum and maximum zoom as unsigned bytes, a prefetch flag and an integer priority. The
 * record has no field tags, so read, allocationSize and write must keep this exact order. The
 * GeoBounds converter writes the bounds inline, placing its four doubles in the middle of the
 * sequence.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeRegionSpec: FfiConverterRustBuffer<RegionSpec> {
    override fun read(buf: ByteBuffer): RegionSpec {
        return RegionSpec(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeGeoBounds.read(buf),
            FfiConverterUByte.read(buf),
            FfiConverterUByte.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterInt.read(buf),
        )
    }

    /**
     * The total depends on the lengths of the three strings; every other field adds a size that
     * does not change from value to value.
     */
    override fun allocationSize(value: RegionSpec) = (
            FfiConverterString.allocationSize(value.`regionId`) +
            FfiConverterString.allocationSize(value.`displayName`) +
            FfiConverterString.allocationSize(value.`clientProfileId`) +
            FfiConverterTypeGeoBounds.allocationSize(value.`bounds`) +
            FfiConverterUByte.allocationSize(value.`minZoom`) +
            FfiConverterUByte.allocationSize(value.`maxZoom`) +
            FfiConverterBoolean.allocationSize(value.`prefetchStyleAssets`) +
            FfiConverterInt.allocationSize(value.`priority`)
    )

    override fun write(value: RegionSpec, buf: ByteBuffer) {
            FfiConverterString.write(value.`regionId`, buf)
            FfiConverterString.write(value.`displayName`, buf)
            FfiConverterString.write(value.`clientProfileId`, buf)
            FfiConverterTypeGeoBounds.write(value.`bounds`, buf)
            FfiConverterUByte.write(value.`minZoom`, buf)
            FfiConverterUByte.write(value.`maxZoom`, buf)
            FfiConverterBoolean.write(value.`prefetchStyleAssets`, buf)
            FfiConverterInt.write(value.`priority`, buf)
    }
}
